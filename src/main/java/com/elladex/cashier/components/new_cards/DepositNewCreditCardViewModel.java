/*
 * Holds the two things the presenter prepares for the view: the validation listener the view
 * attaches to its card number widget, and the list of stored credit card accounts. Both are stored
 * as the references passed in, without copying, so later changes to the list are visible through
 * the getter.
 */
package com.elladex.cashier.components.new_cards;

import com.elladex.listeners.FieldValidationListener;
import com.elladex.models.PaymentAccount;

import java.util.ArrayList;

public class DepositNewCreditCardViewModel {
    private FieldValidationListener mCvvValueListener;
    private ArrayList<PaymentAccount> mCreditCardList;

    public void setCvvValueListener(FieldValidationListener listener) {
        mCvvValueListener = listener;
    }

    public FieldValidationListener getCvvValueListener() {
        return mCvvValueListener;
    }

    public void setCreditCardList(ArrayList<PaymentAccount> list) {
        mCreditCardList = list;
    }

    public ArrayList<PaymentAccount> getCreditCardList() {
        return mCreditCardList;
    }
}
