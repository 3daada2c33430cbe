/*
 * One callback that sets bottom view visibility from a boolean.
 */
package com.elladex.listeners;

public interface KeyboardHideListener {
    void setBottomViewVisibility(boolean visibility);
}
