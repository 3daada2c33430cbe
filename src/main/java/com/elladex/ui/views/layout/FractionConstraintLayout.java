/*
 * Lets property animators slide this constraint layout by a fraction of its own size. The fraction
 * setters turn a fraction into a pixel translation using the current height or width. The getters
 * divide the translation back by that size, and return 0 while the view is unmeasured so they
 * never divide by zero.
 */
package com.elladex.ui.views.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class FractionConstraintLayout extends ConstraintLayout {

    public FractionConstraintLayout(final Context context) {
        super(context);
    }

    public FractionConstraintLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FractionConstraintLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setYFraction(final float fraction) {
        // Example: a height of 800 and a fraction of 0.5 give a translation of 400 px. Before
        // layout the height is 0, so any fraction gives no translation.
        setTranslationY(getHeight() * fraction);
    }

    public float getYFraction() {
        final int height = getHeight();
        return (height == 0) ? 0 : getTranslationY() / height;
    }

    public void setXFraction(final float fraction) {
        setTranslationX(getWidth() * fraction);
    }

    public float getXFraction() {
        final int width = getWidth();
        return (width == 0) ? 0 : getTranslationX() / width;
    }
}
