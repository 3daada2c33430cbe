/*
 * Base dismissal callback, given the Dialog, which other dialog listener interfaces extend.
 */
package com.elladex.listeners;

import android.app.Dialog;

public interface DialogDismissedListener  {
    void onDialogDismissed(Dialog dialog);
}
