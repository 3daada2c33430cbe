/*
 * Reserves a gap of list_divider_height pixels under each item except the one at the last adapter
 * position, and fills gaps with a rectangle in list_divider_color that is inset by the list's left
 * and right padding. getItemOffsets makes the space during layout. onDraw then paints into it
 * before the item views are drawn.
 */
package com.elladex.ui.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elladex.R;

/**
 * Draws a thin horizontal line under every item of a vertical list except the last one, inset by
 * the list's horizontal padding.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;
    private final int mDividerHeight;

    public SimpleDividerItemDecoration(Context context) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(context, R.color.list_divider_color));
        mDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.list_divider_height);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Compares with the item count of the layout state, so only the final adapter item gets no
        // bottom offset.
        boolean isLast = position == state.getItemCount() - 1;
        outRect.set(0, 0, 0, isLast ? 0 : mDividerHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stops before the last attached child, so no line is painted under the bottom view on
        // screen.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts below the child's bottom margin and is shifted by its translationY,
            // so it moves together with an item that is being animated.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            int bottom = top + mDividerHeight;

            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
