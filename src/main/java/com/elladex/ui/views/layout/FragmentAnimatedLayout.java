/*
 * Exposes a horizontal fraction property for animating this relative layout, using the absolute x
 * position rather than translation, so the fraction is x divided by the current width.
 */
package com.elladex.ui.views.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FragmentAnimatedLayout extends RelativeLayout {

    public FragmentAnimatedLayout(Context context) {
        super(context);
    }

    public FragmentAnimatedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentAnimatedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getXFraction() {
        final int width = getWidth();
        return (width == 0) ? 0 : getX() / width;
    }

    public void setXFraction(float fraction) {
        // With no measured width the view is placed at x = -9999 instead. With a width of 600, a
        // fraction of -1 puts it at x = -600.
        setX((getWidth() > 0) ? (fraction * getWidth()) : -9999);
    }
}
