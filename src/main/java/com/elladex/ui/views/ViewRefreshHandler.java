package com.elladex.ui.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Runs view updates on the main thread at a fixed interval. Each ViewRunnable repeats until it
 * calls terminate(), or until cancelAll() drops every pending run.
 */
public class ViewRefreshHandler {

    private final Handler mHandler;

    public ViewRefreshHandler() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The first run comes one interval after this call, then one per interval after each run.
     */
    public void executePerInterval(ViewRunnable<?> runnable, long intervalMs) {
        runnable.mHandler = mHandler;
        runnable.mIntervalMs = intervalMs;
        mHandler.postDelayed(runnable, intervalMs);
    }

    public void cancelAll() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds its view weakly, so a pending run does not keep a detached view alive; a run whose
     * view is gone terminates.
     */
    public static abstract class ViewRunnable<T> implements Runnable {
        private final WeakReference<T> mView;
        private final Bundle mParams;
        private Handler mHandler;
        private long mIntervalMs;
        private boolean mTerminated = false;

        public ViewRunnable(T view, Bundle params) {
            mView = new WeakReference<>(view);
            mParams = params;
        }

        @Override
        public final void run() {
            if (mTerminated) {
                return;
            }

            T view = mView.get();
            if (view == null) {
                terminate();
                return;
            }

            run(view, mParams);

            // run(view, params) may have terminated this runnable.
            if (!mTerminated && mHandler != null) {
                mHandler.postDelayed(this, mIntervalMs);
            }
        }

        protected abstract void run(T view, Bundle params);

        public void terminate() {
            mTerminated = true;
            if (mHandler != null) {
                mHandler.removeCallbacks(this);
            }
        }
    }
}
