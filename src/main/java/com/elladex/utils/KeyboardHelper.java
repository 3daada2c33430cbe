package com.elladex.utils;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Helper class to identify keyboard visibility and notify registered listeners for its change.
 */
public class KeyboardHelper {
    /**
     * Pixel threshold for "keyboard open": the visible frame must be more than this much shorter
     * than the height taken at registration. For example, a baseline of 1800 and a frame of 1400
     * gives 400, so the keyboard counts as open.
     */
    private final static int HEIGHT_FOR_KEYBOARD_INDICATION = 300;
    private View mRootView;
    private boolean isKeyboardOpen = false;
    private OnKeyboardActionsListener mKeyboardActionsListener;
    private int mScreenHeight;
    private boolean mKeyboardHelperEnabled = true;

    /**
     * Constructor.
     *
     * @param activity The container activity of the current screen.
     */
    public KeyboardHelper(AppCompatActivity activity) {
        mRootView = activity.findViewById(android.R.id.content);
    }

    /**
     * Watches layout changes to detect the keyboard opening or closing in portrait orientation.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if(mRootView != null && mKeyboardHelperEnabled){
                Rect r = new Rect();
                mRootView.getWindowVisibleDisplayFrame(r);

                // Only portrait is checked, so in landscape the state is left at its last portrait
                // value.
                if (mRootView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if ((mScreenHeight - r.height()) > HEIGHT_FOR_KEYBOARD_INDICATION) {
                        // Fires only when the state changes, not on every layout pass.
                        if (!isKeyboardOpen) {
                            isKeyboardOpen = true;
                            // A listener must have been registered. It is called without a null
                            // check.
                            mKeyboardActionsListener.onKeyboardOpened();
                        }
                    } else {
                        if (isKeyboardOpen) {
                            isKeyboardOpen = false;
                            mKeyboardActionsListener.onKeyboardClosed();
                        }
                    }
                }

            }
        }
    };

    /**
     * Subscribes keyboard layout listener.
     *
     * @param onKeyboardActionsListener The listener to be registered.
     */
    public void registerForKeyboard(OnKeyboardActionsListener onKeyboardActionsListener) {
        if(mRootView != null) {
            mKeyboardActionsListener = onKeyboardActionsListener;
            Rect r = new Rect();
            mRootView.getWindowVisibleDisplayFrame(r);
            // The baseline is taken once, here. It assumes the keyboard is closed at this moment,
            // and it is not retaken after rotation.
            mScreenHeight = r.height();
            // Listen for layout changes caused by the keyboard
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardGlobalLayoutListener);
        }
    }

    /**
     * Unregisters keyboard helper.
     */
    public void unregisterForKeyboard() {
        if(mRootView != null) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardGlobalLayoutListener);
            // Clearing the root view also makes later registerForKeyboard calls do nothing, so
            // this instance cannot be registered again.
            mRootView = null;
        }
    }

    /**
     * Gets a boolean that represents keyboard open state.
     *
     * @return {@code true} if the keyboard is open,
     *          {@code false} otherwise
     */
    public boolean isKeyboardOpen() {
        return isKeyboardOpen;
    }

    /**
     * Sets keyboard open state.
     * @param isOpen A boolean that represent keyboard open state.
     */
    public void setKeyboardOpen(boolean isOpen) {
        // Changes the state without notifying the listener. The next layout pass compares against
        // this value.
        this.isKeyboardOpen = isOpen;
    }

    /**
     * While disabled, layout passes are ignored, so the open state can go stale.
     */
    public void setKeyboardHelperEnabled(boolean isKeyboardHelperEnabled) {
        mKeyboardHelperEnabled = isKeyboardHelperEnabled;
    }

    /**
     * Listener interface to listen for keyboard visibility changes.
     *
     */
    public interface OnKeyboardActionsListener {
        /** Called when SOFT INPUT is shown **/
        void onKeyboardOpened();
        /** Called when SOFT INPUT is not shown **/
        void onKeyboardClosed();
    }

}
