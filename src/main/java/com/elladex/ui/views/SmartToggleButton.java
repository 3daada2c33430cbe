/*
 * Joins two SmartToggleBox views, left and right, into one either/or control. Each box reports its
 * clicks to this view, which unchooses the other box and forwards the choice to an optional outer
 * listener. setValue applies a choice made in code in the same way. isCleared stays true until the
 * first click or setValue. getSelected reads the boxes' own flags and returns null when neither
 * box is chosen.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.elladex.R;
import com.elladex.listeners.ToggleButtonListener;
import com.elladex.utils.FontUtils;

public class SmartToggleButton extends RelativeLayout implements ToggleButtonListener
{
    private LayoutInflater mInflater;
    private SmartToggleBox mLeft;
    private SmartToggleBox mRight;
    private ToggleButtonListener mListener;
    private boolean isEmpty = true;

    public SmartToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.smart_toggle_btn_layout, this, true);

        if (isInEditMode()) {
            return;
        }

        FontUtils.handleWidget(context, this, attrs);

        mLeft = (SmartToggleBox) findViewById(R.id.leftToggle);
        mRight = (SmartToggleBox) findViewById(R.id.rightToggle);

        // Both boxes are measured with spec 0 (UNSPECIFIED) to get their natural widths, and the
        // larger width is given to both. For example, widths of 80 and 120 make both boxes 120
        // wide.
        mRight.measure(0, 0);
        mLeft.measure(0, 0);
        int max = Math.max(mLeft.getMeasuredWidth(), mRight.getMeasuredWidth());

        mLeft.setWidth(max);
        mRight.setWidth(max);

        setBoxesListeners();
    }

    private void setBoxesListeners(){
        mRight.setListener(this, BoxType.Right);
        mLeft.setListener(this, BoxType.Left);
    }

    @Override
    public void onToggleBoxCLicked(BoxType type) {
        this.isEmpty = false;
        switch (type){
            case Left:
                mRight.setIsChosen(false);
                break;
            case Right:
                mLeft.setIsChosen(false);
                break;
        }

        if(mListener != null){
            mListener.onToggleBoxCLicked(type);
        }
    }

    /**
     * Registers this view on both boxes again. The outer listener only receives the calls that
     * this view forwards.
     */
    public void setListener(ToggleButtonListener listener){
        mListener = listener;
        setBoxesListeners();
    }

    public void settext(){
    }

    /**
     * Sets both boxes explicitly, then notifies the outer listener just as a click would.
     */
    public void setValue(BoxType value){
        this.isEmpty = false;
        switch (value){
            case Left:
                mLeft.setIsChosen(true);
                mRight.setIsChosen(false);
                break;
            case Right:
                mRight.setIsChosen(true);
                mLeft.setIsChosen(false);
                break;
        }

        if(mListener != null){
            mListener.onToggleBoxCLicked(value);
        }
    }

    public boolean isCleared(){
        return this.isEmpty;
    }

    public BoxType getSelected() {
        // Left is checked first, so it is returned if both flags are set.
        if(mLeft.isChosen()){
            return BoxType.Left;
        } else if (mRight.isChosen()){
            return BoxType.Right;
        } else {
            return null;
        }
    }

    public enum BoxType{
        Left,
        Right
    }
}
