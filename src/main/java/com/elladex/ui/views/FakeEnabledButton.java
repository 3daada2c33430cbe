/*
 * Button that looks and reports itself disabled without being disabled, so taps in that state
 * still arrive and go to IFakeDisabledListener instead of the click listener. setEnabled only
 * flips mFakeEnabled and refreshes the drawable state; isEnabled and performClick read the same
 * flag. While the flag is set, the drawable state gains R.attr.fake_enabled for selectors to
 * match.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.elladex.R;

public class FakeEnabledButton extends SmartButton {

    public interface IFakeDisabledListener {
        void onFakeStateClick();
    }

    private static final int[] STATE_FAKE_ENABLED = { R.attr.fake_enabled };

    private boolean mFakeEnabled = true;

    private IFakeDisabledListener mIFakeDisabledListener;

    public FakeEnabledButton(Context context) {
        this(context, null);
    }

    public FakeEnabledButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FakeEnabledButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    //region Private
    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode())
        {
            return;
        }

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FakeEnabledButton);

            // With XML attributes present but this one unset, the default false makes the button
            // fake-disabled; with no attributes, or in edit mode, the flag stays true.
            mFakeEnabled = a.getBoolean(0, false);

            a.recycle();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if(mFakeEnabled) {
            // Asks for one extra slot to hold the merged fake_enabled state.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_FAKE_ENABLED);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    @Override
    public boolean performClick() {
        if (mFakeEnabled) {
            return super.performClick();
        } else {
            if (mIFakeDisabledListener != null) {
                mIFakeDisabledListener.onFakeStateClick();
            }
        }

        // Returns true on both paths, so a tap counts as handled even when fake-disabled.
        return true;
    }

    @Override
    public boolean isEnabled() {
        return mFakeEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled is not called, so the real enabled state and clickability never change.
        mFakeEnabled = enabled;
        refreshDrawableState();
    }
    //endregion

    //region Public
    public void setIFakeDisabledListener(IFakeDisabledListener listener) {
        mIFakeDisabledListener = listener;
    }
    //endregion
}
