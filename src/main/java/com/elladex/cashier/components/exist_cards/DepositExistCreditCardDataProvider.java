/*
 * Implements the Provider role by passing each call to the AppManager or DataManager singleton,
 * reached through the stored context. The context is held through a WeakReference so the provider
 * does not keep it alive. If the context has been collected, get() returns null and that null is
 * passed to getInstance.
 */
package com.elladex.cashier.components.exist_cards;

import android.content.Context;

import com.elladex.managers.AppManager;
import com.elladex.managers.DataManager;
import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentMethod;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class DepositExistCreditCardDataProvider implements DepositExistCreditCardContract.Provider {
    private WeakReference<Context> mContextRef;

    DepositExistCreditCardDataProvider(Context context){
        this.mContextRef = new WeakReference<>(context);
    }

    @Override
    public void unSubscribeForTransactions() {
        AppManager.getInstance(mContextRef.get()).unSubscribeForTransactions();
    }

    @Override
    public PaymentAccount getSelectedAccount(int selectedItem) {
        // The position is used directly as a list index, so an out-of-range position throws
        // IndexOutOfBoundsException. The list is fetched again on each call, so it matches the
        // spinner only while DataManager's list stays the same.
        return DataManager.getInstance(mContextRef.get()).getCreditCardAccounts().get(selectedItem);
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
