/*
 * A ListView that passes only the new height from each size change to one optional listener; the
 * width and the old sizes are dropped.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.elladex.listeners.IOnSizeChangeListener;

/**
 * List view that reports its new height to an IOnSizeChangeListener whenever its size changes.
 */
public class ObservableListView extends ListView {

    /**
     * Only one listener is held; setting another replaces it, and null stops the reports.
     */
    private IOnSizeChangeListener mIOnSizeChangeListener;

    public ObservableListView(Context context) {
        super(context);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIOnSizeChangeListener(IOnSizeChangeListener listener) {
        mIOnSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // ListView handles the resize in the super call first, and only then is the listener told.
        if (mIOnSizeChangeListener != null) {
            mIOnSizeChangeListener.onHeightChanged(h);
        }
    }
}
