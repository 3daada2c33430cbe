/*
 * Draws a loading placeholder: a frame tinted with the shimmer background color that holds
 * translucent ghost blocks copying the on-screen bounds of other views, with a gradient band
 * sweeping across them. The first layout pass records the frame's top in global coordinates, tints
 * the existing children, sizes the band and builds an endlessly repeating slide animator. A
 * startShimmer call before that pass only leaves a true tag, which defers the start until the
 * pass. addGhostElement places blocks using the recorded top, and resetShimmer fades the frame
 * out, removes the tagged ghost blocks and hides the frame. A Boolean true tag marks both a
 * deferred start on the frame and a removable ghost block on a child.
 */
package com.elladex.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

public class ShimmerLayout extends FrameLayout {

    /**
     * Set by the first onLayout and never reset; until then mAnimator is null and startShimmer
     * only defers.
     */
    private boolean viewIsReady = false;
    /**
     * True from startShimmer until resetShimmer or clearShimmer; onAttachedToWindow reads it to
     * resume the sweep after a detach.
     */
    private boolean mIsShimmerRunning = false;
    private ObjectAnimator mAnimator;
    /**
     * Top edge of this frame in global visible coordinates; it is subtracted from ghost block
     * positions so that global rects become frame-relative.
     */
    private int mShimmerTop;
    /**
     * The moving gradient band, created in every constructor and kept drawn above the ghost
     * blocks.
     */
    private View mShimmerView;

    /**
     * Band width in dp, converted to pixels in onViewReady; the band starts fully off one edge by
     * this width.
     */
    private static final int LINE_WIDTH_DP = 300;
    /**
     * Alphas out of 255: band edges are fully transparent, and the middle is 204/255, which is 80%
     * opaque.
     */
    private static final int LINE_EDGE_ALPHA = 0;
    private static final int LINE_MIDDLE_ALPHA = 204;
    private static final int LINE_ANIMATION_DURATION = 1500;
    private static final int SHIMMER_BACKGROUND_RESOURCE = R.color.main_shimmer_background_color;
    private static final int SHIMMER_ELEMENT_BACKGROUND_RESOURCE = R.color.main_shimmer_element_background_color;
    /**
     * Alpha out of 255 for ghost blocks, about 20% opacity.
     */
    private static final int ELEMENT_VIEW_ALPHA = 50;

    public ShimmerLayout(@NonNull Context context) {
        super(context);
        initShimmer();
    }

    public ShimmerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initShimmer();
    }

    public ShimmerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShimmer();
    }

    private void initShimmer() {
        // onViewReady casts this background to ColorDrawable to derive the band colors, so the
        // resource has to be a plain color.
        setBackgroundResource(SHIMMER_BACKGROUND_RESOURCE);
        mShimmerView = new View(getContext());
        // Added first, so it is child 0 and also gets the ghost tint in onViewReady until the
        // gradient background replaces it.
        addView(mShimmerView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs the one-time setup after the first layout, when getWidth and the on-screen position
        // are known; later layouts skip it.
        if (!viewIsReady) {
            viewIsReady = true;
            onViewReady();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the sweep that onDetachedFromWindow cancelled, but only if the shimmer was still
        // meant to run.
        if (mIsShimmerRunning && mAnimator != null && !mAnimator.isStarted()) mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the infinite repeat, so the animator does not keep driving a detached
        // view.
        if (mAnimator != null) mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    private void onViewReady() {
        Rect ll = new Rect();
        getGlobalVisibleRect(ll);
        mShimmerTop = ll.top;

        int width;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            setElementBackground(view);
            // Children tagged true were placed with global coordinates while mShimmerTop was still
            // 0; shifting them makes them frame-relative. Example: a block at y 400 with
            // mShimmerTop 150 moves to 250.
            if (view.getTag() != null && (boolean) view.getTag()) {
                view.setY(view.getY() - mShimmerTop);
            }
        }

        // Example: at density 2.0 the 300 dp band is 600 px wide.
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LINE_WIDTH_DP, getResources().getDisplayMetrics());

        mShimmerView.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT));
        // Parks the band just off the left edge until the animator moves it.
        mShimmerView.setX(-width);
        mShimmerView.setY(0);

        ColorDrawable cd = ((ColorDrawable) getBackground());
        // Band ends and middle reuse the background's RGB at alphas 0 and 204, so over the ghost
        // blocks the band shows the background color, strongest in the middle and fading out at
        // both sides.
        int start = Color.argb(LINE_EDGE_ALPHA, Color.red(cd.getColor()), Color.green(cd.getColor()), Color.blue(cd.getColor()));
        int middle = Color.argb(LINE_MIDDLE_ALPHA, Color.red(cd.getColor()), Color.green(cd.getColor()), Color.blue(cd.getColor()));
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{start, middle, start});
        mShimmerView.setBackground(gd);
        float fromX;
        float toX;

        // In right-to-left layouts the band travels from the right edge to -width; otherwise it
        // travels from -width to the right edge, so it always enters and leaves fully out of view.
        // Example: with a frame width of 1080 and a 600 px band, it moves from -600 to 1080.
        fromX = MiscUtils.getApp(getContext()).getStateManager().getLayoutDirectionRTL(getContext()) ? getWidth() : -width;
        toX = !MiscUtils.getApp(getContext()).getStateManager().getLayoutDirectionRTL(getContext()) ? getWidth() : -width;

        // Animates the x property, which ObjectAnimator reaches through setX; each pass takes 1.5
        // s and restarts from fromX.
        mAnimator = ObjectAnimator.ofFloat(mShimmerView, "x", fromX, toX).setDuration(LINE_ANIMATION_DURATION);
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimator.setRepeatMode(ObjectAnimator.RESTART);

        // A true tag here means startShimmer was called before the first layout.
        if (getTag() != null && (boolean) getTag()) {
            startShimmer();
        }
    }

    public void startShimmer() {
        // Made visible first, because a GONE frame gets no layout pass, and that pass is what runs
        // onViewReady for a deferred start.
        setVisibility(View.VISIBLE);

        if (!viewIsReady) {
            // onViewReady checks this tag and calls startShimmer again once the frame is ready.
            setTag(true);
            return;
        }

        // Repeated calls while the shimmer is running skip the fade and only refresh the
        // visibility and the flag.
        if (!mIsShimmerRunning) {
            setAlpha(0);
            // Fades the frame in over 500 ms, and the sweep begins only once the fade completes.
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(ShimmerLayout.this, "alpha", 0f, 1f).setDuration(500);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // mAnimator is non-null here because this path is reached only after
                    // onViewReady.
                    mAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            showAnimator.start();
        }

        mIsShimmerRunning = true;


    }

    public void clearDynamicAddedGhostViews(){
        // Walks backwards so that removing a child does not shift the indexes still to visit.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            // Only blocks tagged true are removed; the band and untagged children stay.
            if (view.getTag() != null && (boolean) view.getTag()) {
                removeViewAt(i);
            }
        }
    }

    public void resetShimmer() {
        // When running, fades out over 500 ms and clears only if no startShimmer call set the flag
        // again during the fade; otherwise it clears at once.
        if (mIsShimmerRunning) {
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(ShimmerLayout.this, "alpha", 1f, 0f).setDuration(500);
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (!mIsShimmerRunning) clearShimmer();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            hideAnimator.start();

        } else
            clearShimmer();
        // Cleared right away so that a startShimmer during the fade sees the shimmer as stopped
        // and runs its fade-in; that call sets the flag back, which makes the end listener skip
        // clearShimmer.
        mIsShimmerRunning = false;
    }

    private void clearShimmer() {
        mIsShimmerRunning = false;
        // Null before the first layout, hence the check.
        if (mAnimator != null) mAnimator.cancel();
        clearDynamicAddedGhostViews();
        setVisibility(View.GONE);
    }


    /**
     * Tints with the RGB of the element color resource at alpha 50, replacing that resource's own
     * alpha.
     */
    private void setElementBackground(View ghostElementView) {
        int resorceColor = ContextCompat.getColor(getContext(), SHIMMER_ELEMENT_BACKGROUND_RESOURCE);
        ghostElementView.setBackgroundColor(Color.argb(ELEMENT_VIEW_ALPHA, Color.red(resorceColor), Color.green(resorceColor), Color.blue(resorceColor)));
    }

    public void addGhostElement(final View view) {
        // Skips null views and views the layout helper reports as not visible on their parent.
        if (view != null && LayoutUtils.isViewVisibleOnParent(view)) {
            final Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            final View ghostElementView = new View(getContext());
            // The block copies the source view's visible size in pixels; NO_GRAVITY leaves
            // placement to the x and y set below.
            ghostElementView.setLayoutParams(new FrameLayout.LayoutParams(rect.width(), rect.height(), Gravity.NO_GRAVITY));
            ghostElementView.setX(rect.left);
            // Before the first layout mShimmerTop is still 0; onViewReady then shifts the tagged
            // block by the real top.
            ghostElementView.setY(rect.top - mShimmerTop);
            setElementBackground(ghostElementView);
            ghostElementView.setTag(true);
            addView(ghostElementView);
            // Keeps the band drawn above the newly added block.
            mShimmerView.bringToFront();
        }
    }
}
