// Stand-in for the Pushwoosh SDK, which no registry serves (only the old 4.x SDK without these
// classes is): only the members this app calls. It keeps the user id, tags and registration state
// and sends nothing to any server.
package com.pushwoosh;

import com.pushwoosh.tags.TagsBundle;

import java.util.HashMap;
import java.util.Map;

public class Pushwoosh {

    /**
     * Told the result of an operation, on the caller's thread.
     */
    public interface Callback<T> {
        void process(T result);
    }

    private static Pushwoosh mInstance;

    private String mUserId;
    private final Map<String, Object> mTags = new HashMap<>();
    private boolean mRegistered;

    private Pushwoosh() {
    }

    public static synchronized Pushwoosh getInstance() {
        if (mInstance == null) {
            mInstance = new Pushwoosh();
        }
        return mInstance;
    }

    /**
     * The id is kept locally, so the change always succeeds.
     */
    public void setUserId(String userId, Callback<Boolean> callback) {
        mUserId = userId;
        if (callback != null) {
            callback.process(Boolean.TRUE);
        }
    }

    public void setTags(TagsBundle tags) {
        mTags.putAll(tags.getMap());
    }

    public void registerForPushNotifications() {
        mRegistered = true;
    }

    public void unregisterForPushNotifications() {
        mRegistered = false;
    }
}
