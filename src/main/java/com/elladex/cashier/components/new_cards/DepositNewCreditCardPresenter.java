/*
 * Builds the form's view model and assembles a new credit card account from the view's current
 * field values. onCreate stores the view and creates a data provider from its Context.
 * setViewModel then loads stored card accounts, wires validation callbacks back to the view and
 * hands the model over. getPaymentAccount depends on onCreate having run, since it uses both the
 * view and the provider.
 */
package com.elladex.cashier.components.new_cards;

import com.elladex.listeners.FieldValidationListener;
import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentMethod;
import com.elladex.models.ValidationRule;
import com.elladex.models.enums.PaymentMethodType;

import java.util.ArrayList;

public class DepositNewCreditCardPresenter implements DepositNewCreditCardContract.Presenter {
    DepositNewCreditCardViewModel mViewModel;

    private DepositNewCreditCardContract.View mView;
    private DepositNewCreditCardContract.Provider mProvider;

    private PaymentAccount mNewCreditCardAccount;

    @Override
    public void onCreate(DepositNewCreditCardView view) {
        mView = view;
        mProvider = new DepositNewCreditCardDataProvider(view.getContext());
    }

    @Override
    public void setViewModel(PaymentMethod oneClickPayment) {
        mViewModel = new DepositNewCreditCardViewModel();
        mViewModel.setCreditCardList(mProvider.getCreditCardAccounts());
        mViewModel.setCvvValueListener(new FieldValidationListener() {
            @Override
            public void onFieldValid() {
                mView.checkFormValidation();
            }

            @Override
            public void onShowValidationError(String message) {
                mView.onCvvValidationError(message);
            }

            @Override
            public void onClearValidationError() {
                mView.onCvvClearValidationError();
            }

            @Override
            public void onFieldResolved() {
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> arrayList) {
            }

            @Override
            public void onFieldInvalid() {
                mView.checkFormValidation();
            }
        });

        // Must come last: the view attaches the model's listener as soon as it receives it, so the
        // listener has to be set first.
        mView.onViewModelReady(mViewModel);
    }

    /**
     * Reads every field afresh from the view and resolves the payment method id from the selected
     * card type through the provider. A new account replaces any earlier one in
     * mNewCreditCardAccount on each call.
     */
    public PaymentAccount getPaymentAccount() {
        String paymentMethodId;

        paymentMethodId = mProvider.getPaymentMethodId(mView.getCCType());

        mNewCreditCardAccount = new PaymentAccount(PaymentMethodType.CreditCard, paymentMethodId);
        mNewCreditCardAccount.getDetails().setCardInfo(mView.getCCValue(), mView.getMonthValue(), mView.getYearValue(), mView.getCVVValue());
        mNewCreditCardAccount.getDetails().setBillingInfo(mView.getCardholderNameValue(), mView.getStreetAddressValue(), mView.getCityValue(), mView.getPostalCodeValue(), mView.getCountryCodeValue());

        return mNewCreditCardAccount;
    }
}
