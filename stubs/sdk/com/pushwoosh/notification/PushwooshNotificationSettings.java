// Stand-in for the Pushwoosh SDK, which no registry serves: only the members this app calls.
package com.pushwoosh.notification;

public final class PushwooshNotificationSettings {
    private static boolean mMultiNotificationMode;

    private PushwooshNotificationSettings() {
    }

    /**
     * When on, each push gets its own notification instead of replacing the previous one.
     */
    public static void setMultiNotificationMode(boolean multiNotificationMode) {
        mMultiNotificationMode = multiNotificationMode;
    }

    public static boolean isMultiNotificationMode() {
        return mMultiNotificationMode;
    }
}
