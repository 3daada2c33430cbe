package com.elladex.utils;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Follows the scrolling of a ListView and reports its direction: up (towards the first row),
 * down (towards the last row), and the stop when the list comes to rest. A direction is reported
 * once each time it starts or turns, not on every scrolled pixel. The helper takes over the list's
 * OnScrollListener.
 */
public class ListViewHelper implements AbsListView.OnScrollListener {

    private enum Direction {None, Up, Down}

    private OnListViewHelperListener mListener;

    private boolean mIsScrolling = false;
    private Direction mLastDirection = Direction.None;
    private int mLastFirstVisibleItem = 0;
    private int mLastFirstItemTop = 0;

    public ListViewHelper(ListView listView) {
        listView.setOnScrollListener(this);
    }

    public void setOnListViewHelperListener(OnListViewHelperListener listener) {
        mListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            mIsScrolling = false;
            mLastDirection = Direction.None;
            if (mListener != null) {
                mListener.onScrollStop();
            }
        } else {
            mIsScrolling = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstChild = view.getChildAt(0);
        int firstItemTop = firstChild == null ? 0 : firstChild.getTop();

        // Layout passes also call onScroll; only a scroll in progress has a direction.
        if (mIsScrolling) {
            Direction direction = Direction.None;
            if (firstVisibleItem < mLastFirstVisibleItem
                    || (firstVisibleItem == mLastFirstVisibleItem && firstItemTop > mLastFirstItemTop)) {
                direction = Direction.Up;
            } else if (firstVisibleItem > mLastFirstVisibleItem
                    || (firstVisibleItem == mLastFirstVisibleItem && firstItemTop < mLastFirstItemTop)) {
                direction = Direction.Down;
            }

            if (direction != Direction.None && direction != mLastDirection) {
                mLastDirection = direction;
                if (mListener != null) {
                    if (direction == Direction.Up) {
                        mListener.onScrollUp();
                    } else {
                        mListener.onScrollDown();
                    }
                }
            }
        }

        mLastFirstVisibleItem = firstVisibleItem;
        mLastFirstItemTop = firstItemTop;
    }

    public interface OnListViewHelperListener {
        void onScrollUp();

        void onScrollDown();

        void onScrollStop();
    }
}
