/*
 * Reuses the deposit success dialog with an e-wallet layout and an empty init. Only the parent's
 * buttons, listener callback and DepositSuccess view tracking remain. No texts are filled and the
 * amount is never parsed.
 */
package com.elladex.ui.cashier;

import android.content.Context;
import android.view.View;

import com.elladex.R;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.models.PaymentAccount;

public class EWalletDepositConfirmationDialog extends DepositSuccessDialog {

    public EWalletDepositConfirmationDialog(Context context, String amount, PaymentAccount paymentAccount, DialogDismissedListener listener) {
        super(context, amount, paymentAccount, listener);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.ewallet_deposit_confirmation;
    }

    @Override
    protected void init(View view) {
    }
}
