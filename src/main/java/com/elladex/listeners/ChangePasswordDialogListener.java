/*
 * Adds a login-click callback to the inherited onDialogDismissed(Dialog).
 */
package com.elladex.listeners;

public interface ChangePasswordDialogListener extends DialogDismissedListener {
    void onLoginClicked();
}
