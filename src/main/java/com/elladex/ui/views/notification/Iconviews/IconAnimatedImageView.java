/*
 * Icon view that, after the inherited resource and tint setup, starts the icon's drawable as a
 * frame animation.
 */
package com.elladex.ui.views.notification.Iconviews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

public class IconAnimatedImageView extends IconImageView {

    public IconAnimatedImageView(final Context context) {
        super(context);
    }

    public IconAnimatedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setResourceId(int id, int color) {
        // Runs after the parent has set the drawable, which must be an AnimationDrawable or the
        // cast throws ClassCastException.
        super.setResourceId(id, color);
        ((AnimationDrawable) imgIcon.getDrawable()).start();
    }
}
