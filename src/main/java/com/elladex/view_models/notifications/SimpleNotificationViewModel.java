/*
 * Base notification model holding headline, explanation, theme color, swipe flag and id. The theme
 * color, id and swipe flag are final. Headline and explanation can be replaced later through
 * setters, so an instance can be updated in place. Subclasses pass their values up through either
 * constructor.
 */
package com.elladex.view_models.notifications;

import android.text.Spannable;

public class SimpleNotificationViewModel {

    private String mHeadlineText;
    private Spannable mExplanationText;
    private final int mThemeColor;
    private final String mNotificationId;
    private final boolean mCanSwipe;


    /**
     * Without an id, the notification id becomes the empty string rather than null.
     */
    public SimpleNotificationViewModel(boolean canSwipe, final String headLine, final Spannable explanation,
                                       int themeColor) {
        mHeadlineText = headLine;
        mExplanationText = explanation;
        mThemeColor = themeColor;
        mNotificationId = "";
        mCanSwipe = canSwipe;
    }

    /**
     * Stores notificationId as passed, so unlike the shorter constructor, a null id is possible
     * here.
     */
    public SimpleNotificationViewModel(boolean canSwipe, final String headLine, final Spannable explanation,
                                       int themeColor, String notificationId) {
        mHeadlineText = headLine;
        mExplanationText = explanation;
        mThemeColor = themeColor;
        mNotificationId = notificationId;
        mCanSwipe = canSwipe;
    }

    public String getHeadlineText() {
        return mHeadlineText;
    }

    public Spannable getExplanationText() {
        return mExplanationText;
    }

    public int getThemeColor() {
        return mThemeColor;
    }

    public boolean canSwipe() {
        return mCanSwipe;
    }

    public String getNotificationId() {
        return mNotificationId;
    }

    /**
     * The parameter shares the field's name, so the explicit this is needed for the assignment to
     * reach the field.
     */
    public void setHeadlineText(String mHeadlineText) {
        this.mHeadlineText = mHeadlineText;
    }

    public void setExplanationText(Spannable mExplanationText) {
        this.mExplanationText = mExplanationText;
    }
}
