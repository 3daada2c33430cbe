/*
 * Shows a two-button dialog for a demo deposit and reports the user's choice to the listener given
 * at construction. The deposit button reports approval, the close button reports dismissal, and
 * each then closes the dialog.
 */
package com.elladex.ui.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elladex.R;
import com.elladex.listeners.DialogApprovedDismissedListener;
import com.elladex.ui.base.BaseDialog;

public class DepositDemoDialog extends BaseDialog {
    /**
     * Receives one callback per button press, made before the dialog is dismissed, so the listener
     * still sees the dialog open.
     */
    private DialogApprovedDismissedListener mDialogListener;

    private Button btnCloseDialog;
    private Button btnDepositDemo;

    public DepositDemoDialog(Context context, DialogApprovedDismissedListener listener) {
        super(context);
        mDialogListener = listener;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The layout is set first so that the button ids looked up below exist in the view.
        setContentView(R.layout.deposit_demo_dialog);
        super.onCreate(savedInstanceState);

        View view = getView();

        btnCloseDialog = view.findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialogListener.onDialogDismissed(DepositDemoDialog.this);
                dismiss();
            }
        });

        btnDepositDemo = view.findViewById(R.id.btnDepositDemo);
        btnDepositDemo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialogListener.onDialogApproved(DepositDemoDialog.this);
                dismiss();
            }
        });
    }
}
