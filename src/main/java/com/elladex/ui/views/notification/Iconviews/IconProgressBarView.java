/*
 * Notification icon built from a single indeterminate ProgressBar, which both constructors create
 * through init; each setResourceId call then replaces the spinner's drawable and tint.
 */
package com.elladex.ui.views.notification.Iconviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

/**
 * Notification icon that spins an indeterminate progress bar drawn with the given drawable and
 * tinted with the notification's theme color.
 */
public class IconProgressBarView extends FrameLayout implements IconNotificationView {

    private ProgressBar progressIcon;

    public IconProgressBarView(final Context context) {
        super(context);
        init(context);
    }

    public IconProgressBarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        progressIcon = new ProgressBar(context);
        // Only the indeterminate drawable set in setResourceId is drawn while the bar stays in
        // indeterminate mode.
        progressIcon.setIndeterminate(true);
        addView(progressIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void setResourceId(int id, @ColorInt int iconTintColor) {
        // id must name a drawable resource.
        progressIcon.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), id));
        // ColorStateList.valueOf gives the same colour for every view state, so the tint does not
        // change when pressed or disabled.
        progressIcon.setIndeterminateTintList(ColorStateList.valueOf(iconTintColor));
    }
}
