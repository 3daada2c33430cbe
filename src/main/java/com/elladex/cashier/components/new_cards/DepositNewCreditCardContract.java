/*
 * Declares the three roles behind the new-credit-card deposit form: a View that owns the input
 * widgets and exposes each entered value through a getter, a Presenter that builds the view model
 * and turns those values into a payment account, and a Provider that fetches payment methods and
 * stored card accounts.
 */
package com.elladex.cashier.components.new_cards;

import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentMethod;
import com.elladex.models.enums.CreditCardType;

import java.util.ArrayList;
import java.util.HashMap;

public interface DepositNewCreditCardContract {
    interface View {
        Presenter getPresenter();
        void onViewModelReady(DepositNewCreditCardViewModel viewModel);

        void onCvvClearValidationError();
        void onCvvValidationError(String message);

        void checkFormValidation();

        CreditCardType getCCType();
        String getCCValue();
        String getCVVValue();
        short getMonthValue();
        short getYearValue();
        String getCardholderNameValue();
        String getStreetAddressValue();
        String getCityValue();
        String getPostalCodeValue();
        String getCountryCodeValue();
    }

    interface Presenter {
        /**
         * Takes the concrete view class rather than View, because the presenter needs its Context
         * to build the provider; it must run before the other Presenter calls.
         */
        void onCreate(DepositNewCreditCardView view);
        void setViewModel(PaymentMethod oneClickPayment);

        PaymentAccount getPaymentAccount();
    }

    interface Provider {
        void unSubscribeForTransactions();

        String getPaymentMethodId(CreditCardType type);
        HashMap<String, PaymentMethod> getPaymentMethods();
        ArrayList<PaymentAccount> getCreditCardAccounts();
    }
}
