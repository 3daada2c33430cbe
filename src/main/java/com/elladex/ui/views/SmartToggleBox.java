/*
 * A selectable text box used as one half of a two-way toggle. A click on an unchosen box marks it
 * chosen and reports its BoxType to the listener given in setListener. A click on a box that is
 * already chosen does nothing, so a box is only unchosen from outside. While chosen, the
 * toggleChosen attribute is added to the drawable state, so a state-list background can style it.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.ToggleButtonListener;

public class SmartToggleBox extends TextView implements View.OnClickListener {
    private static final int[] TOGGLE_CHOSEN = { R.attr.toggleChosen };

    private boolean mIsChosen = false;
    private SmartToggleButton.BoxType mType;

    private ToggleButtonListener mlistener;
    private Handler mHandler;


    public SmartToggleBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        setOnClickListener(this);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asking the base class for extraSpace + 2 leaves free slots in the array, so
        // mergeDrawableStates has room to append toggleChosen.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        // Add the state that your view is in to the drawable's
        // representation.

        if (mIsChosen)
            mergeDrawableStates(drawableState, TOGGLE_CHOSEN);

        return drawableState;
    }

    public void setIsChosen(boolean chosen) {
        this.mIsChosen = chosen;

        if(mHandler == null){
            // The Handler is created on first use and bound to the looper of the thread that calls
            // it.
            mHandler = new Handler();
        }

        // The refresh is posted instead of run inline, so it happens after the current work on
        // that looper has finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshDrawableState();
            }
        });
    }

    public void setListener(ToggleButtonListener listener, SmartToggleButton.BoxType type){
        mType = type;
        mlistener = listener;
    }

    @Override
    public void onClick(View v) {
        if(!mIsChosen) {
            setIsChosen(true);
            mlistener.onToggleBoxCLicked(mType);
        }
    }

    public boolean isChosen(){
        return mIsChosen;
    }
}
