/*
 * Adds an approval callback, given the Dialog, to the inherited dismissal callback.
 */
package com.elladex.listeners;

import android.app.Dialog;

public interface DialogApprovedDismissedListener extends DialogDismissedListener
{
    void onDialogApproved(Dialog dialog);
}
