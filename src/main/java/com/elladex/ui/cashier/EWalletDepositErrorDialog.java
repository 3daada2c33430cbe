/*
 * Keeps the deposit error dialog's buttons and tracking and replaces only the layout with the
 * e-wallet variant.
 */
package com.elladex.ui.cashier;

import android.content.Context;

import com.elladex.R;

public class EWalletDepositErrorDialog extends DepositErrorDialog {

    public EWalletDepositErrorDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.ewallet_deposit_error;
    }
}
