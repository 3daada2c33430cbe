package com.elladex.ui.views.notification.Iconviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

/**
 * Notification icon that shows a drawable resource tinted with the notification's theme color.
 */
public class IconImageView extends FrameLayout implements IconNotificationView {

    /**
     * Read by IconAnimatedImageView, which starts the drawable set here as an animation.
     */
    protected ImageView imgIcon;

    public IconImageView(final Context context) {
        super(context);
        init(context);
    }

    public IconImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        imgIcon = new ImageView(context);
        imgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imgIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void setResourceId(int id, @ColorInt int iconTintColor) {
        imgIcon.setImageResource(id);
        imgIcon.setColorFilter(iconTintColor);
    }
}
