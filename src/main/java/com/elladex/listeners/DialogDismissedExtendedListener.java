/*
 * Separate dismissal callbacks for back and close, each given the Dialog.
 */
package com.elladex.listeners;

import android.app.Dialog;

public interface DialogDismissedExtendedListener
{
    void onDialogDismissedBack(Dialog dialog);
    void onDialogDismissedClose(Dialog dialog);
}
