/*
 * Callback with one no-argument method for each swipe direction: left, right, up, down.
 */
package com.elladex.listeners;

public interface OnTouchSwipeListenter {
    void onSwipeLeft();
    void onSwipeRight();
    void onSwipeUp();
    void onSwipeDown();
}
