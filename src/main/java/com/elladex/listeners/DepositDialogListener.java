/*
 * Deposit callbacks: adding a card under a deposit limit, success with message, account and
 * transaction, and failure by method type. Dismissal is inherited.
 */
package com.elladex.listeners;

import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentTransaction;
import com.elladex.models.enums.PaymentMethodType;

public interface DepositDialogListener extends DialogDismissedListener
{
    void onAddNewCardClicked(double depositLimit);
    void onDepositSuccess(String message, PaymentAccount paymentAccount, PaymentTransaction paymentTransaction);
    void onDepositError(PaymentMethodType paymentMethodType);
}
