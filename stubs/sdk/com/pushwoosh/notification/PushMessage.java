// Stand-in for the Pushwoosh SDK, which no registry serves: only the members this app calls. A push
// is read from its data bundle; the key names are this stand-in's own.
package com.pushwoosh.notification;

import android.os.Bundle;

public class PushMessage {
    public static final String KEY_MESSAGE = "message";
    private static final String KEY_TICKER = "ticker";
    private static final String KEY_BIG_PICTURE_URL = "big_picture_url";
    private static final String KEY_LARGE_ICON_URL = "large_icon_url";
    private static final String KEY_ICON_BACKGROUND_COLOR = "icon_background_color";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_VIBRATION = "vibration";

    private final Bundle mData;

    public PushMessage(Bundle data) {
        mData = data;
    }

    public String getMessage() {
        return mData.getString(KEY_MESSAGE);
    }

    /**
     * Falls back to the message text when the push has no ticker of its own.
     */
    public String getTicker() {
        String ticker = mData.getString(KEY_TICKER);
        return ticker != null ? ticker : getMessage();
    }

    /**
     * The push's own bundle, not a copy, so extras put into it stay with the message.
     */
    public Bundle toBundle() {
        return mData;
    }

    public String getBigPictureUrl() {
        return mData.getString(KEY_BIG_PICTURE_URL);
    }

    public String getLargeIconUrl() {
        return mData.getString(KEY_LARGE_ICON_URL);
    }

    /**
     * The colour given as "#RRGGBB" or "#AARRGGBB", or null when absent or not a colour.
     */
    public Integer getIconBackgroundColor() {
        String color = mData.getString(KEY_ICON_BACKGROUND_COLOR);
        if (color == null) return null;
        try {
            return android.graphics.Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getSound() {
        return mData.getString(KEY_SOUND);
    }

    public boolean getVibration() {
        return "1".equals(mData.getString(KEY_VIBRATION)) || Boolean.parseBoolean(mData.getString(KEY_VIBRATION));
    }
}
