/*
 * Credit-card subclass of the saved-method view model, reporting its type as CreditCard. Besides
 * the id and name, it keeps the card account list and the CVV validation listener. It overrides
 * the base class no-op accessors so that both values are actually stored.
 */
package com.elladex.cashier.components.exist_cards;

import com.elladex.listeners.FieldValidationListener;
import com.elladex.models.PaymentAccount;
import com.elladex.models.enums.PaymentMethodType;

import java.util.ArrayList;

public class DepositExistCardViewModel extends DepositExistCardBaseViewModel
{
	private FieldValidationListener mCvvValueListener;
	private ArrayList<PaymentAccount> mSpnrCreditCardList;


	public DepositExistCardViewModel(String paymentMethodId, String paymentName){
		this.mPaymentMethodId = paymentMethodId;
		this.mPaymentNameIdentifier = paymentName;
	}

	@Override
	public PaymentMethodType getType() { return PaymentMethodType.CreditCard; }

	public void setCvvValueListener(FieldValidationListener listener){ mCvvValueListener = listener; }
	public FieldValidationListener getCvvValueListener()             { return mCvvValueListener;}


	/**
	 * Stores the reference it is given, so later changes the caller makes to the list show up
	 * here.
	 */
	public void setCreditCardList(ArrayList<PaymentAccount> cardList)       { mSpnrCreditCardList = cardList ;}
	public ArrayList<PaymentAccount> getCreditCardList()                    { return mSpnrCreditCardList;}
}
