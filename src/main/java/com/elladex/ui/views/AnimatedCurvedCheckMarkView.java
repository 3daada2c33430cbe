package com.elladex.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elladex.R;

/**
 * Draws a curved check mark, revealed stroke by stroke by animating the dash phase, and tells its
 * listener when the mark is complete.
 */
public class AnimatedCurvedCheckMarkView extends View {

    public interface onAnimatorListener {
        void onAnimationEnd();
    }

    private static final int DEFAULT_FILL_COLOR_ID = R.color.brand_positive;
    private static final int DEFAULT_ANIMATION_TIME = 400;
    private static final float DEFAULT_STROKE_WIDTH_DP = 2.5f;

    private float mLength;
    private Path mCheckMarkPath;
    private Paint mPaint;
    private boolean mClearCanvas = false;
    /**
     * Set when the animation is cancelled by clearCanvas, so the listener is not told of an end.
     */
    private boolean mCancelled = false;
    private onAnimatorListener mListener;

    ObjectAnimator mCheckMarkAnimator;

    public AnimatedCurvedCheckMarkView(Context context) {
        super(context);
        init(context);
    }

    public AnimatedCurvedCheckMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimatedCurvedCheckMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ContextCompat.getColor(context, DEFAULT_FILL_COLOR_ID));
        mPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mCheckMarkPath = new Path();

        // Going from 1 to 0 shifts the dash from fully hidden to fully shown.
        mCheckMarkAnimator = ObjectAnimator.ofFloat(this, "phase", 1.0f, 0.0f);
        mCheckMarkAnimator.setDuration(DEFAULT_ANIMATION_TIME);
        mCheckMarkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && mListener != null) {
                    mListener.onAnimationEnd();
                }
            }
        });
    }

    public void setOnAnimatorListener(onAnimatorListener listener) {
        mListener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mClearCanvas) {
            mClearCanvas = false;
            mCheckMarkPath.reset();
        }
        canvas.drawPath(mCheckMarkPath, mPaint);
    }

    public void startAnimator() {
        mCancelled = false;
        mClearCanvas = false;
        setCheckMarkPath();
        // Hidden until the first animation frame sets the phase.
        setPhase(1.0f);
        mCheckMarkAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mCheckMarkPath.isEmpty()) {
            setCheckMarkPath();
            setPhase((Float) mCheckMarkAnimator.getAnimatedValue());
        }
    }

    public void clearCanvas() {
        if (mCheckMarkAnimator.isStarted()) {
            mCancelled = true;
            mCheckMarkAnimator.cancel();
        }
        mClearCanvas = true;
        invalidate();
    }

    // Called by the animator through the "phase" property
    @SuppressWarnings("unused")
    public void setPhase(float phase) {
        mPaint.setPathEffect(new DashPathEffect(new float[]{mLength, mLength}, phase * mLength));
        invalidate();
    }

    /**
     * A short curved stroke down to the bottom point, then a longer curved stroke up to the top
     * right, inside the padding and stroke width.
     */
    private void setCheckMarkPath() {
        float inset = mPaint.getStrokeWidth();
        float left = getPaddingLeft() + inset;
        float top = getPaddingTop() + inset;
        float w = getWidth() - getPaddingRight() - inset - left;
        float h = getHeight() - getPaddingBottom() - inset - top;

        mCheckMarkPath = new Path();
        mCheckMarkPath.moveTo(left, top + h * 0.55f);
        mCheckMarkPath.quadTo(left + w * 0.2f, top + h * 0.7f, left + w * 0.35f, top + h);
        mCheckMarkPath.quadTo(left + w * 0.55f, top + h * 0.4f, left + w, top);

        PathMeasure measure = new PathMeasure(mCheckMarkPath, false);
        mLength = measure.getLength();
    }
}
