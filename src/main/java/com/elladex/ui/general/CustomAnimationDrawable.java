/*
 * Copies the frames and durations of an AnimationDrawable into a new one and tells a listener when
 * its last frame is selected. The finished flag is never reset, so a looping copy notifies only on
 * its first pass.
 */
package com.elladex.ui.general;

import android.graphics.drawable.AnimationDrawable;

public class CustomAnimationDrawable extends AnimationDrawable {

    public interface IAnimationFinishListener {
        void onAnimationFinished();
    }

    private IAnimationFinishListener listener;
    private boolean finished = false;

    public CustomAnimationDrawable(AnimationDrawable aniDrawable, boolean oneShot) {
        /* Add each frame to our animation drawable */

        for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
            this.addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
        }
        this.setOneShot(oneShot);
    }

    public void setAnimationFinishListener(IAnimationFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean selectDrawable(int index) {
        // The frame is selected before the listener runs.
        final boolean result = super.selectDrawable(index);

        // Excluding index 0 means a one-frame animation never notifies; with five frames,
        // selecting index 4 fires.
        if (index != 0 && index == getNumberOfFrames() - 1) {
            if (!finished) {
                finished = true;
                if (listener != null) listener.onAnimationFinished();
            }
        }

        return result;
    }
}
