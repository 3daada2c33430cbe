/*
 * Contract for views that display an icon resource tinted with a given color.
 */
package com.elladex.ui.views.notification.Iconviews;

import androidx.annotation.ColorInt;

public interface IconNotificationView {

    void setResourceId(int id, @ColorInt int iconTintColor);

}
