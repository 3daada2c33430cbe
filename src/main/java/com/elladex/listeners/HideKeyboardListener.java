/*
 * Paired callbacks for before and after the keyboard is hidden.
 */
package com.elladex.listeners;

public interface HideKeyboardListener
{
    void onAfterKeyboardHidden();

    void onBeforeKeyboardHidden();
}
