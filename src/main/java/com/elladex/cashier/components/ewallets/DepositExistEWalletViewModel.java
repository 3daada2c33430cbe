/*
 * Saved e-wallet form of the existing-method view model: it stores the method id and name in the
 * inherited fields and reports its type as EWallet.
 */
package com.elladex.cashier.components.ewallets;

import com.elladex.cashier.components.exist_cards.DepositExistCardBaseViewModel;
import com.elladex.models.enums.PaymentMethodType;

public class DepositExistEWalletViewModel extends DepositExistCardBaseViewModel
{
	public DepositExistEWalletViewModel(String paymentMethodId, String paymentName){
		this.mPaymentMethodId = paymentMethodId;
		this.mPaymentNameIdentifier = paymentName;
	}

	@Override
	public PaymentMethodType getType() { return PaymentMethodType.EWallet; }
}
