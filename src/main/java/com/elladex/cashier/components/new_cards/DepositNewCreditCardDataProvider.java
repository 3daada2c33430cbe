/*
 * Implements the provider role by forwarding each call to the AppManager or DataManager singleton
 * obtained from the stored Context. It keeps no data of its own, so each call returns whatever
 * those managers hold at that moment.
 */
package com.elladex.cashier.components.new_cards;

import android.content.Context;

import com.elladex.managers.AppManager;
import com.elladex.managers.DataManager;
import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentMethod;
import com.elladex.models.enums.CreditCardType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class DepositNewCreditCardDataProvider implements DepositNewCreditCardContract.Provider {
    /**
     * Held weakly so the provider does not keep the view's Context alive; if the Context has been
     * collected, get() returns null and that null is what gets passed to getInstance.
     */
    private WeakReference<Context> mContextRef;

    DepositNewCreditCardDataProvider(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    @Override
    public void unSubscribeForTransactions() {
        AppManager.getInstance(mContextRef.get()).unSubscribeForTransactions();
    }

    @Override
    public String getPaymentMethodId(CreditCardType type) {
        return DataManager.getInstance(mContextRef.get()).getPaymentMethodId(type);
    }

    @Override
    public HashMap<String, PaymentMethod> getPaymentMethods() {
        return DataManager.getInstance(mContextRef.get()).getPaymentMethods();
    }

    @Override
    public ArrayList<PaymentAccount> getCreditCardAccounts() {
        return DataManager.getInstance(mContextRef.get()).getCreditCardAccounts();
    }
}
