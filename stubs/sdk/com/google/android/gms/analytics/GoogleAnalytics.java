// Stand-in for Google Analytics (play-services-analytics-impl), which no registry serves: only the
// members this app calls. Trackers keep what they are given and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics mInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GoogleAnalytics();
        }
        return mInstance;
    }

    /**
     * A tracker for the configuration in the given XML resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
