// Stand-in for the material-menu library (com.balysv.materialmenu), which no registry serves: only
// the members this app calls. Draws the burger, arrow, X or check icon as three strokes and morphs
// the strokes from one icon to the next when animated.
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.balysv.materialmenu.MaterialMenuDrawable.IconState;

public class MaterialMenuView extends View {
    private static final int ICON_SIZE_DP = 24;
    private static final int STROKE_WIDTH_DP = 2;
    private static final long ANIMATION_DURATION = 300;

    /**
     * Three strokes per icon, each x1, y1, x2, y2 in a unit square; the arrow points left.
     */
    private static final float[][] BURGER = {
            {0.15f, 0.25f, 0.85f, 0.25f}, {0.15f, 0.5f, 0.85f, 0.5f}, {0.15f, 0.75f, 0.85f, 0.75f}};
    private static final float[][] ARROW = {
            {0.15f, 0.5f, 0.5f, 0.17f}, {0.15f, 0.5f, 0.85f, 0.5f}, {0.15f, 0.5f, 0.5f, 0.83f}};
    private static final float[][] X = {
            {0.2f, 0.2f, 0.8f, 0.8f}, {0.5f, 0.5f, 0.5f, 0.5f}, {0.2f, 0.8f, 0.8f, 0.2f}};
    private static final float[][] CHECK = {
            {0.15f, 0.55f, 0.4f, 0.8f}, {0.4f, 0.8f, 0.4f, 0.8f}, {0.4f, 0.8f, 0.85f, 0.25f}};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mIconSize;
    private final float[][] mStrokes = new float[3][4];
    private final float[][] mFrom = new float[3][4];
    private IconState mIconState = IconState.BURGER;
    private boolean mRTLEnabled;
    private ValueAnimator mAnimator;

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mIconSize = ICON_SIZE_DP * density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(STROKE_WIDTH_DP * density);
        // Tinted like the other toolbar icons of the theme.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorControlNormal});
        mPaint.setColor(a.getColor(0, Color.WHITE));
        a.recycle();
        copy(shapeOf(mIconState), mStrokes);
    }

    /**
     * With RTL on, the icon is mirrored, so the arrow points right.
     */
    public void setRTLEnabled(boolean rtlEnabled) {
        mRTLEnabled = rtlEnabled;
        invalidate();
    }

    public IconState getIconState() {
        return mIconState;
    }

    public void setIconState(IconState iconState) {
        if (mAnimator != null) mAnimator.cancel();
        mIconState = iconState;
        copy(shapeOf(iconState), mStrokes);
        invalidate();
    }

    /**
     * Morphs from the icon as drawn now (even mid-animation) to the given one.
     */
    public void animateIconState(IconState iconState) {
        if (mAnimator != null) mAnimator.cancel();
        mIconState = iconState;
        copy(mStrokes, mFrom);
        final float[][] to = shapeOf(iconState);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 4; j++) {
                    mStrokes[i][j] = mFrom[i][j] + (to[i][j] - mFrom[i][j]) * fraction;
                }
            }
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (mIconSize * 2);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) mAnimator.end();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - mIconSize) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mIconSize) / 2;
        for (float[] stroke : mStrokes) {
            // A stroke folded to a point (the X and check have only two) is not drawn.
            if (stroke[0] == stroke[2] && stroke[1] == stroke[3]) continue;
            float x1 = mRTLEnabled ? 1 - stroke[0] : stroke[0];
            float x2 = mRTLEnabled ? 1 - stroke[2] : stroke[2];
            canvas.drawLine(left + x1 * mIconSize, top + stroke[1] * mIconSize,
                    left + x2 * mIconSize, top + stroke[3] * mIconSize, mPaint);
        }
    }

    private static float[][] shapeOf(IconState iconState) {
        switch (iconState) {
            case ARROW:
                return ARROW;
            case X:
                return X;
            case CHECK:
                return CHECK;
            default:
                return BURGER;
        }
    }

    private static void copy(float[][] from, float[][] to) {
        for (int i = 0; i < from.length; i++) {
            System.arraycopy(from[i], 0, to[i], 0, from[i].length);
        }
    }
}
