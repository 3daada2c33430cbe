/*
 * Extends DialogDismissedListener with withdrawal callbacks: failure carries a ConnectorError,
 * success carries amount and currency.
 */
package com.elladex.listeners;

import com.elladex.api.ConnectorError;

public interface WithdrawalDialogListener extends DialogDismissedListener {

    void onWithdrawlError(ConnectorError error);

    void onWithdrawlSuccess(double withdrawlAmount, String withdrawlCurrency);
}
