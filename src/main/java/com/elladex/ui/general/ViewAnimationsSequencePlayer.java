/*
 * Plays a list of view animations one after another on a single view and tells a listener after
 * the last one ends. The constructor replaces each animation's own listener with one that starts
 * the next animation by index. startAnimation begins the chain, and clear detaches the listeners
 * and drops the list.
 */
package com.elladex.ui.general;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;

public class ViewAnimationsSequencePlayer {

    public interface AnimationsSequencePlayerListener {
        public void onAnimationEnded();
    }

    private View mView;
    private ArrayList<Animation> mAnimations;
    private AnimationsSequencePlayerListener mListener;

    public ViewAnimationsSequencePlayer(View v, ArrayList<Animation> animations, AnimationsSequencePlayerListener listener) {
        mView = v;
        mAnimations = animations;
        mListener = listener;
        init();
    }

    private void init() {
        for(int i = 0; i < mAnimations.size(); i++) {
            // A final copy of i lets each anonymous listener keep its own position.
            final int count = i;
            mAnimations.get(i).setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // With three animations, ending index 0 or 1 starts the next, while ending
                    // index 2 calls the listener.
                    if(count < mAnimations.size() - 1) {
                        mView.startAnimation(mAnimations.get(count + 1));
                    } else {
                        mListener.onAnimationEnded();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public void startAnimation() {
        // Later steps are started by the listeners set in init.
        mView.startAnimation(mAnimations.get(0));
    }

    public void clear() {
        for (Animation a : mAnimations) {
            a.setAnimationListener(null);
        }
        // This is the list passed to the constructor, so clearing it also empties the caller's
        // list.
        mAnimations.clear();
        mAnimations = null;
    }
}
