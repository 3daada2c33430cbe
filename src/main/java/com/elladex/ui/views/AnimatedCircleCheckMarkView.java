package com.elladex.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elladex.R;

/**
 * Draws a check mark inside a circle. startAnimator(true) first draws the circle round from the
 * top and then the check mark; startAnimator(false) draws only the check mark.
 */
public class AnimatedCircleCheckMarkView extends View {

    private static final int DEFAULT_FILL_COLOR_ID = R.color.brand_positive;
    private static final int CIRCLE_ANIMATION_TIME = 400;
    private static final int CHECK_MARK_ANIMATION_TIME = 300;
    private static final float DEFAULT_STROKE_WIDTH_DP = 2f;

    private Paint mCirclePaint;
    private Paint mCheckMarkPaint;
    private RectF mCircleBounds = new RectF();
    private Path mCheckMarkPath = new Path();
    private float mCheckMarkLength;

    private boolean mWithCircle;
    /**
     * 0 to 360; the circle is drawn as an arc of this many degrees.
     */
    private float mCircleSweep = 0;
    /**
     * 0 to 1; the part of the check mark drawn.
     */
    private float mCheckMarkProgress = 0;

    private ValueAnimator mCircleAnimator;
    private ValueAnimator mCheckMarkAnimator;

    public AnimatedCircleCheckMarkView(Context context) {
        super(context);
        init(context);
    }

    public AnimatedCircleCheckMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimatedCircleCheckMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float strokeWidth = DEFAULT_STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
        int color = ContextCompat.getColor(context, DEFAULT_FILL_COLOR_ID);

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(color);
        mCirclePaint.setStrokeWidth(strokeWidth);
        mCirclePaint.setStyle(Paint.Style.STROKE);

        mCheckMarkPaint = new Paint(mCirclePaint);
        mCheckMarkPaint.setStrokeCap(Paint.Cap.ROUND);
        mCheckMarkPaint.setStrokeJoin(Paint.Join.ROUND);

        mCircleAnimator = ValueAnimator.ofFloat(0f, 360f);
        mCircleAnimator.setDuration(CIRCLE_ANIMATION_TIME);
        mCircleAnimator.addUpdateListener(animation -> {
            mCircleSweep = (float) animation.getAnimatedValue();
            invalidate();
        });

        mCheckMarkAnimator = ValueAnimator.ofFloat(0f, 1f);
        mCheckMarkAnimator.setDuration(CHECK_MARK_ANIMATION_TIME);
        mCheckMarkAnimator.addUpdateListener(animation -> {
            mCheckMarkProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    /**
     * Restarts from an empty view each time it is called.
     */
    public void startAnimator(boolean withCircle) {
        // The listener is taken off before cancelling, so a cancelled circle does not start the
        // check mark, and put back for this run.
        mCircleAnimator.removeAllListeners();
        mCircleAnimator.cancel();
        mCheckMarkAnimator.cancel();
        mCircleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCheckMarkAnimator.start();
            }
        });

        mWithCircle = withCircle;
        mCircleSweep = 0;
        mCheckMarkProgress = 0;
        setShapes();

        if (withCircle) {
            mCircleAnimator.start();
        } else {
            mCheckMarkAnimator.start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view may be started while it is still being laid out, e.g. right after it is made
        // visible.
        setShapes();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWithCircle && mCircleSweep > 0) {
            canvas.drawArc(mCircleBounds, -90, mCircleSweep, false, mCirclePaint);
        }
        if (mCheckMarkProgress > 0) {
            // The dash shows the first part of the path and hides the rest.
            mCheckMarkPaint.setPathEffect(new DashPathEffect(new float[]{mCheckMarkLength, mCheckMarkLength},
                    (1 - mCheckMarkProgress) * mCheckMarkLength));
            canvas.drawPath(mCheckMarkPath, mCheckMarkPaint);
        }
    }

    /**
     * The circle fills the padded square in the middle of the view, and the check mark sits in
     * its inner half.
     */
    private void setShapes() {
        float inset = mCirclePaint.getStrokeWidth() / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height) - inset * 2;
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        float radius = size / 2;

        mCircleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mCheckMarkPath = new Path();
        mCheckMarkPath.moveTo(cx - radius * 0.45f, cy + radius * 0.02f);
        mCheckMarkPath.lineTo(cx - radius * 0.12f, cy + radius * 0.35f);
        mCheckMarkPath.lineTo(cx + radius * 0.48f, cy - radius * 0.3f);

        mCheckMarkLength = new PathMeasure(mCheckMarkPath, false).getLength();
    }
}
