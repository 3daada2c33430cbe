/*
 * Reports soft keyboard changes from inside this layout. A back key seen before the input method
 * reports a hide, and repeated measure passes that offer noticeably less height than the current
 * height report a show. Both calls go to a listener that starts as a no-op object, so they run
 * before any listener is registered; setting null silences both paths.
 */
package com.elladex.ui.views.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class KeyboardAwaredRelativeLayout extends RelativeLayout {

    /**
     * Counts consecutive measure passes whose offered height was more than 50 px below the current
     * height; any other pass resets it to 0.
     */
    private int counter = 0;

    public KeyboardAwaredRelativeLayout(Context context) {
        super(context);
    }
    
    public KeyboardAwaredRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardAwaredRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Fires the hide callback for every back key event, down and up alike, and the event still
        // goes on to normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (softKeyboardVisibilityChangeListener != null) {
                softKeyboardVisibilityChangeListener.onSoftKeyboardHide();
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int originalHeight = getHeight();
        
        // Example: a current height of 1800 against an offered 1200 is beyond the 50 px margin.
        // The show callback fires on the third such pass in a row, and then the counter restarts.
        if (originalHeight > proposedHeight + 50 && softKeyboardVisibilityChangeListener != null) {
            counter++;
            if (counter > 2) {
                counter = 0;
                // The listener receives the raw height measure spec, not a height difference.
                softKeyboardVisibilityChangeListener.onSoftKeyboardShow(heightMeasureSpec);
            }
        } else {
            counter = 0;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener onSoftKeyboardVisibilityChangeListener) {
        softKeyboardVisibilityChangeListener = onSoftKeyboardVisibilityChangeListener;
    }
    
    private SoftKeyboardVisibilityChangeListener softKeyboardVisibilityChangeListener = new SoftKeyboardVisibilityChangeListener() {
        @Override
        public void onSoftKeyboardShow(int keyboardHeight) {
        }
        
        @Override
        public void onSoftKeyboardHide() {
        }
    };
    
    public interface SoftKeyboardVisibilityChangeListener {
        void onSoftKeyboardShow(int keyboardHeight);
        void onSoftKeyboardHide();
    }
}
