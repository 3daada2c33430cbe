/*
 * Extends the simple notification model with CTA text and button styling. The font color and
 * background are read on each call from a wrapped ButtonViewModel rather than copied. The two
 * constructors mirror the parent's: one without a notification id and one with it.
 */
package com.elladex.view_models.notifications;

import android.graphics.drawable.Drawable;
import android.text.Spannable;

import com.elladex.view_models.ButtonViewModel;

public class ButtonNotificationViewModel extends SimpleNotificationViewModel {

    private ButtonViewModel mButtonViewModel;
    private final String mCtaText;

    /**
     * Without an id, the parent stores an empty string as the notification id.
     */
    public ButtonNotificationViewModel(boolean canSwipe, final String headLine, final Spannable explanation,
                                       int themeColor, final String ctaText,
                                       ButtonViewModel buttonViewModel) {
        super(canSwipe, headLine, explanation, themeColor);
        mCtaText = ctaText;
        mButtonViewModel = buttonViewModel;
    }

    public ButtonNotificationViewModel(boolean canSwipe, String headLine, Spannable explanation,
                                       int themeColor, String notificationId, String ctaText,
                                       ButtonViewModel buttonViewModel) {
        super(canSwipe, headLine, explanation, themeColor, notificationId);
        mCtaText = ctaText;
        mButtonViewModel = buttonViewModel;
    }

    public String getCtaText() {
        return mCtaText;
    }

    /**
     * Delegates to the wrapped button model, so a null buttonViewModel causes a
     * NullPointerException here rather than at construction.
     */
    public int getCtaTextColor() {
        return mButtonViewModel.getFontColor();
    }

    public Drawable getBackgroundDrawable() {
        return mButtonViewModel.getBackgroundDrawable();
    }
}
