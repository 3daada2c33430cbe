// Stand-in for the Pushwoosh badge plugin, which no registry serves: keeps the badge number the
// app sets.
package com.pushwoosh.badge;

public final class PushwooshBadge {
    private static int mBadgeNumber;

    private PushwooshBadge() {
    }

    public static int getBadgeNumber() {
        return mBadgeNumber;
    }

    public static void setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
    }
}
