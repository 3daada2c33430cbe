/*
 * Draws a centered row of filled circles, one per adapter page of a bound ViewPager, painting the
 * dot at the current page in the selected color and the others in the default color. setViewPager
 * registers this view as the pager's page-change listener, reads the pager's current item and
 * requests a new layout, because the measured width depends on the page count. Page selections
 * from the pager move the highlight and redraw. Every page callback is also passed on to an
 * optional outside listener. setCurrentItem needs a bound pager and throws without one.
 */
package com.elladex.ui.cashback.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.elladex.R;

/**
 * Row of dots, one per page of the bound ViewPager, with the current page's dot filled in the
 * selected color.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Sizes in dp. The constructor turns them into pixels with the display density, so at density
     * 2 the radius is 8 px and the gap is 16 px.
     */
    private static final float RADIUS_DP = 4f;
    private static final float SPACING_DP = 8f;

    /**
     * Bound pager. Until it is set, getPageCount reports zero pages, so the view measures to
     * padding plus one pixel and draws nothing.
     */
    private ViewPager mViewPager;
    /**
     * Receives each page callback after this view has handled it.
     */
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the dot drawn with the selected paint.
     */
    private int mCurrentPage;
    private final Paint mPaintDefault = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mSpacing;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mSpacing = SPACING_DP * density;
        mPaintDefault.setStyle(Paint.Style.FILL);
        mPaintDefault.setColor(ContextCompat.getColor(context, R.color.feed_pager_indicator_default));
        mPaintSelected.setStyle(Paint.Style.FILL);
        mPaintSelected.setColor(ContextCompat.getColor(context, R.color.feed_pager_indicator_selected));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager is ignored, so this view is never added twice as its listener.
        if (mViewPager == view) {
            return;
        }
        // Detaches from the previous pager so that its page changes stop moving these dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        // The new pager can have a different page count, which changes the measured width, so
        // layout is redone as well as the drawing.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // Binds first because setCurrentItem throws while no pager is bound.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * The pager clamps the item to its pages, and the dot follows the page it settles on.
     */
    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The adapter's page count may have changed, and with it the width.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes reach the dots through this callback, with no setCurrentItem call needed.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Desired width is the padding plus count diameters plus count minus one gaps, plus one
        // pixel lost to truncation. With no padding, 3 pages, radius 8 and gap 16 it is 48 + 32 +
        // 1 = 81. Math.max keeps zero pages from giving a negative gap term.
        int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mSpacing) + 1;
        int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius) + 1;
        // resolveSize lets an exact or at-most spec from the parent override the desired size.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }

        // The row is centered in the view.
        float rowWidth = count * 2 * mRadius + (count - 1) * mSpacing;
        // Center of the first dot is the left padding, plus half the spare content width, plus one
        // radius. With width 101, no padding and a row of 80 this gives 0 + 10.5 + 8 = 18.5.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            // Each next center moves right by one diameter plus one gap.
            float cx = startX + i * (2 * mRadius + mSpacing);
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintSelected : mPaintDefault);
        }
    }
}
