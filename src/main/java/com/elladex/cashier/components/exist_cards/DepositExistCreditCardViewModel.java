/*
 * Plain holder passed from the presenter to the view. It carries the saved card accounts for the
 * spinner and the listener for CVV validation. Both are null until set, and both are stored as the
 * references they are given.
 */
package com.elladex.cashier.components.exist_cards;

import com.elladex.listeners.FieldValidationListener;
import com.elladex.models.PaymentAccount;

import java.util.ArrayList;

public class DepositExistCreditCardViewModel {
    private FieldValidationListener mCvvValueListener;
    private ArrayList<PaymentAccount> mCreditCardList;

    public void setCvvValueListener(FieldValidationListener listener){ mCvvValueListener = listener; }

    public FieldValidationListener getCvvValueListener()             { return mCvvValueListener;}

    public void setCreditCardList(ArrayList<PaymentAccount> cardList)       { mCreditCardList = cardList ;}

    public ArrayList<PaymentAccount> getCreditCardList()                    { return mCreditCardList;}
}
