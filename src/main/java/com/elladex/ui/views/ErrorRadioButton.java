/*
 * A radio button that can add a custom error state to its drawable state, so state-list drawables
 * can give it a different look. The flag starts from an XML attribute and changes through
 * setErrorState, which rebuilds the drawable state.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.elladex.R;
import com.elladex.utils.FontUtils;

public class ErrorRadioButton extends AppCompatRadioButton {
    private static final int[] STATE_ERROR = { R.attr.radio_group_error_state };
    private boolean mErrorState = false;

    public ErrorRadioButton(Context context) {
        // The shorter constructors chain to the three-argument one, so init runs exactly once on
        // every construction path.
        this(context, null);
    }

    public ErrorRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        if (attrs != null) {
            // Index 0 of RadioButtonError gives the initial error flag, defaulting to false; fonts
            // are applied only when attributes are present.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonError);

            mErrorState = a.getBoolean(0, false);

            a.recycle();

            FontUtils.handleWidget(context, this, attrs);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;
        if (this.mErrorState) {
            // One extra slot is requested so that STATE_ERROR can be merged into the array the
            // superclass returns.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_ERROR);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    public void setErrorState(boolean errorState) {
        this.mErrorState = errorState;
        // refreshDrawableState makes onCreateDrawableState run again, which adds or drops the
        // error state.
        refreshDrawableState();
    }
}
