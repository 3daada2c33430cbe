package com.elladex.ui.views;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Progress bar that, while animation is on, moves from its current progress to a new one over the
 * animation time, after the delay time. With animation off, setProgress jumps.
 */
public class AnimatingProgressBar extends ProgressBar {

    private static final int DEFAULT_ANIMATION_TIME = 1000;

    private boolean mAnimate = false;
    private int mAnimationTime = DEFAULT_ANIMATION_TIME;
    private int mAnimationDelayTime = 0;
    /**
     * Listeners for the next progress animation only; they are handed to it when it starts.
     */
    private ArrayList<AnimatorListenerAdapter> mProgressListeners = new ArrayList<>();
    private ValueAnimator mProgressAnimator;

    public AnimatingProgressBar(Context context) {
        super(context);
    }

    public AnimatingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimate(boolean animate) {
        mAnimate = animate;
    }

    public void setAnimationTime(int animationTime) {
        mAnimationTime = animationTime;
    }

    public void setAnimationDelayTime(int animationDelayTime) {
        mAnimationDelayTime = animationDelayTime;
    }

    public void addProgressListener(AnimatorListenerAdapter listener) {
        mProgressListeners.add(listener);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // ProgressBar's constructor calls this before the fields above are set.
        if (!mAnimate || mProgressListeners == null) {
            super.setProgress(progress);
            return;
        }

        // A running animation is ended first; its listeners get their end callback.
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }

        mProgressAnimator = ValueAnimator.ofInt(getProgress(), progress);
        mProgressAnimator.setDuration(mAnimationTime);
        mProgressAnimator.setStartDelay(mAnimationDelayTime);
        mProgressAnimator.setInterpolator(new DecelerateInterpolator());
        mProgressAnimator.addUpdateListener(animation -> super.setProgress((int) animation.getAnimatedValue()));
        for (AnimatorListenerAdapter listener : mProgressListeners) {
            mProgressAnimator.addListener(listener);
        }
        mProgressListeners.clear();
        mProgressAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
