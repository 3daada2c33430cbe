// Stand-in for Google Analytics (play-services-analytics-impl), which no registry serves: keeps the
// screen name and the last hit it is given and sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String SCREEN_NAME = "screenName";

    private final int mConfigResId;
    private String mScreenName;
    private Map<String, String> mLastHit;

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    /**
     * Later hits are reported under this screen name.
     */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        mLastHit = new HashMap<>(hit);
        mLastHit.put(SCREEN_NAME, mScreenName);
    }
}
