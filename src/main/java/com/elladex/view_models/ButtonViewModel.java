/*
 * Holds a button's background drawable and font color. Both are set only at construction because
 * there are no setters.
 */
package com.elladex.view_models;

import android.graphics.drawable.Drawable;

public class ButtonViewModel {
    private Drawable mBackgroundDrawable;

    private int mFontColor;

    /**
     * Stores the drawable reference as given, without a null check.
     */
    public ButtonViewModel(Drawable backgroundDrawable, int fontColor) {
        mBackgroundDrawable = backgroundDrawable;
        mFontColor = fontColor;
    }

    public Drawable getBackgroundDrawable() {
        return mBackgroundDrawable;
    }

    public int getFontColor() {
        return mFontColor;
    }
}
