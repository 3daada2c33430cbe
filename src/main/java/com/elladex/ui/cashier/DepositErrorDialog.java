/*
 * Shows a deposit failure dialog whose layout comes from getLayoutResourceId, so subclasses can
 * swap the layout and keep the same buttons and behavior. Try-again closes the dialog and, when
 * the host is a MainActivity, calls its onBalanceClicked. Close only dismisses. Opening the dialog
 * records a DepositError screen view.
 */
package com.elladex.ui.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elladex.R;
import com.elladex.managers.AnalyticsManager;
import com.elladex.ui.base.BaseDialog;
import com.elladex.ui.main.MainActivity;

public class DepositErrorDialog extends BaseDialog {

    private Button btnTryAgain;
    private Button btnCloseDialog;

    public DepositErrorDialog(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        setContentView(getLayoutResourceId());
        super.onCreate(savedInstanceState);
        init();
    }

    protected void init() {
        View view = getView();

        btnTryAgain = view.findViewById(R.id.btnTryAgain);
        // The dialog is dismissed first. If the context is not a MainActivity, try-again acts
        // exactly like close.
        btnTryAgain.setOnClickListener(v -> {
            dismissDialog();
            if (mContext != null  && mContext instanceof MainActivity) {
                ((MainActivity) mContext).onBalanceClicked();
            }
        });

        btnCloseDialog = view.findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setOnClickListener(v -> dismissDialog());

        getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.DepositError);
    }

    private void dismissDialog() {
        dismiss();
    }

    protected int getLayoutResourceId() {
        return R.layout.deposit_error;
    }
}
