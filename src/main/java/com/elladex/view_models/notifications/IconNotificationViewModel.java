/*
 * Adds an icon type and an image resource id to the simple notification model. Both are final and
 * set only at construction.
 */
package com.elladex.view_models.notifications;

import android.text.Spannable;

import com.elladex.ui.enums.NotificationViewIconType;

public class IconNotificationViewModel extends SimpleNotificationViewModel {

    private final NotificationViewIconType mIconType;
    private final int mResourceId;

    /**
     * Only the parent constructor without an id is used, so getNotificationId always returns an
     * empty string for these models.
     */
    public IconNotificationViewModel(boolean canSwipe, final String headLine, final Spannable explanation,
                                     int themeColor,
                                     NotificationViewIconType  iconType,
                                     int resourceImageId) {
        super(canSwipe, headLine, explanation, themeColor);
        mIconType = iconType;
        mResourceId = resourceImageId;
    }

    /**
     * Returns the icon type, not a notification kind.
     */
    public NotificationViewIconType getType() {
        return mIconType;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
