/*
 * Bridges EDA dialog callbacks to AppManager. When the dialog reports that a deposit is needed, it
 * starts a deposit through AppManager. That deposit uses the amount, Context and loading listener
 * captured at construction. Dismissal does nothing.
 */
package com.elladex.managers;

import android.app.Dialog;
import android.content.Context;

import com.elladex.listeners.LoadingListener;
import com.elladex.ui.trading.EDADialog;

class AppManagerEdaDialogListener implements EDADialog.EDADialogListener {
    final AppManager appManager;
    final int recommendedDepositAmount;
    final Context context;
    final LoadingListener listener;

    AppManagerEdaDialogListener(final AppManager appManager,
                                final int recommendedDepositAmount,
                                final Context context,
                                final LoadingListener listener) {
        this.appManager = appManager;
        this.recommendedDepositAmount = recommendedDepositAmount;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onDialogDismissed(Dialog dialog) {

    }

    @Override
    public void onDepositNeeded(int recommendedAmount) {
        appManager.doDeposit(recommendedDepositAmount, context, listener);
    }
}
