/*
 * Draws a horizontal line along the bottom edge of the view and animates it growing from left to
 * right. startAnimation builds the path from the view's current width and height, measures its
 * length, and starts an ObjectAnimator that drives setPhase from 1 to 0 through the "phase"
 * property. Each phase replaces the paint's dash effect and redraws, so the visible part of the
 * path grows. clearCanvas sets a flag that makes the next onDraw empty the path. The view must
 * already have a size when startAnimation is called.
 */
package com.elladex.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.elladex.R;

public class AnimateLineView extends View {

    private static final int DEFAULT_FILL_COLOR_ID = R.color.brand_color;
    private static final int DEFAULT_ANIMATION_TIME = 250;
    /**
     * Used as pixels when no attributes are given; with attributes the dimension is read and
     * converted to pixels.
     */
    private static final int DEFAULT_STROKE_WIDTH = 1;

    private float mLength;
    private Path mCheckMarkPath;
    private Paint mPaint;
    private int mFillColor;
    private float mStrokeWidth;
    private int mAnimationTime;
    /**
     * Set by clearCanvas and consumed by the next onDraw.
     */
    private boolean mClearCanvas = false;

    ObjectAnimator mCheckMarkAnimator;

    public AnimateLineView(Context context) {
        this(context, null);
        init(context, null);
    }

    public AnimateLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public AnimateLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    public void onDraw(Canvas mCanvas) {
        super.onDraw(mCanvas);
        if (mClearCanvas) {
            mClearCanvas = false;
            // The path stays empty after this, so nothing is drawn until startAnimation builds a
            // new one.
            mCheckMarkPath.reset();
        }
        mCanvas.drawPath(mCheckMarkPath, mPaint);
    }

    public void startAnimation() {
        // Width and height are read at call time; before layout both are 0, giving a zero-length
        // line.
        setCheckMarkPath();
        mCheckMarkAnimator.start();
    }

    public void clearCanvas() {
        mClearCanvas = true;
        invalidate();
    }

    /**
     * Without attrs the DEFAULT_ constants are applied for color, stroke width and duration.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            getAttributes(context, attrs);
        } else {
            mFillColor = context.getResources().getColor(DEFAULT_FILL_COLOR_ID);
            mStrokeWidth = DEFAULT_STROKE_WIDTH;
            mAnimationTime = DEFAULT_ANIMATION_TIME;
        }
        mPaint = new Paint();
        mPaint.setColor(mFillColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mCheckMarkPath = new Path();

        // ObjectAnimator finds setPhase by the "phase" name, so renaming that method would stop
        // the animation.
        mCheckMarkAnimator = ObjectAnimator.ofFloat(this, "phase", 1.0f, 0.0f);
        mCheckMarkAnimator.setDuration(mAnimationTime);
    }

    private void getAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimatedLine);
        mFillColor = a.getColor(R.styleable.AnimatedLine_line_color, context.getResources().getColor(DEFAULT_FILL_COLOR_ID));
        mStrokeWidth = a.getDimension(R.styleable.AnimatedLine_line_stroke, DEFAULT_STROKE_WIDTH);
        mAnimationTime = a.getInt(R.styleable.AnimatedLine_line_animation_time, DEFAULT_ANIMATION_TIME);
        a.recycle();
    }

    // Called by the animator through the "phase" property
    @SuppressWarnings("unused")
    public void setPhase(float phase) {
        // With offset 0 the dash phase is just phase times the length.
        mPaint.setPathEffect(createPathEffect(mLength, phase, 0.0f));
        invalidate();
    }

    private void setCheckMarkPath() {
        int h = getHeight();
        int w = getWidth();

        mCheckMarkPath = new Path();
        // The line runs along y = h, the bottom edge, so half of the stroke lies beyond the view's
        // height.
        mCheckMarkPath.moveTo(0, h );
        mCheckMarkPath.lineTo(w , h);

        PathMeasure measure = new PathMeasure(mCheckMarkPath, false);
        // The length sets both the dash and gap sizes in createPathEffect.
        mLength = measure.getLength();
    }

    /**
     * With length 200 and phase 0.5 the pattern is 200 on, 200 off shifted by 100, so x from 0 to
     * 100 is drawn; at phase 1 the shift is 200 and nothing shows, at 0 the full line shows.
     */
    private static PathEffect createPathEffect(float pathLength, float phase, float offset) {
        return new DashPathEffect(new float[] {pathLength, pathLength},
                Math.max(phase * pathLength, offset));
    }
}
