/*
 * A ViewPager that changes how touches are handled while swiping is allowed: it passes only
 * non-move events to the pager's own handling and never claims intercepted events. It can also
 * size its height to one chosen page view. With paging disabled, touch handling falls back to
 * plain ViewPager behaviour.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private View mCurrentView;
    private boolean mAllowSwipe = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mAllowSwipe) {
            return super.onInterceptTouchEvent(event);
        }
        // Non-move events that the pager would intercept are fed to its onTouchEvent directly, but
        // false is returned so that children still receive the gesture.
        if (isMoved(event) && super.onInterceptTouchEvent(event)) {
            super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mAllowSwipe) {
            return super.onTouchEvent(event);
        }
        return isMoved(event) && super.onTouchEvent(event);
    }

    /**
     * Returns true for every action except ACTION_MOVE; on API 26 and lower the action is read
     * through the compat masked-action helper.
     */
    private boolean isMoved(MotionEvent event) {
        if (Build.VERSION.SDK_INT <= 26) {
            return MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_MOVE;
        }

        return event.getAction() != MotionEvent.ACTION_MOVE;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mCurrentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Measures the chosen page with unbounded height and gives the pager exactly that height.
        // A child measuring 480 px yields an exact 480 px spec, and a non-positive height becomes
        // 0.
        mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int childHeight = mCurrentView.getMeasuredHeight();
        if (childHeight <= 0) {
            childHeight = 0;
        }
        int height = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, height);
    }

    /**
     * Storing the view and requesting layout makes the next onMeasure size the pager to it.
     */
    public void measureCurrentView(View currentView) {
        mCurrentView = currentView;
        requestLayout();
    }

    public void setPagingEnabled(boolean enabled) {
        this.mAllowSwipe = enabled;
    }
}
