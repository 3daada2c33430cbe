/*
 * Groups the three roles of the saved credit card deposit screen. View shows the CVV hint, errors
 * and card type. Presenter handles user events and builds the view model. Provider reads saved
 * accounts and payment methods, and drops the transaction subscription.
 */
package com.elladex.cashier.components.exist_cards;

import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentMethod;
import com.elladex.models.enums.CreditCardType;

import java.util.ArrayList;
import java.util.HashMap;

public interface DepositExistCreditCardContract {
    interface View {
        void onHideCvvHinter();

        void onShowCvvHinter();

        void onCreditCardTypeSelected(CreditCardType creditCardType);

        void onCvvClearValidationError();

        void onCvvValidationError(String error);

        String getCvvValue();

        void onViewModelReady(DepositExistCreditCardViewModel onViewModelReady);

        void checkFormValidation();

        Presenter getPresenter();

        void openDepositNewCardView();
    }

    interface Presenter {

        /**
         * The argument is the view itself; the presenter builds its provider from it, so this call
         * has to come before the other presenter calls.
         */
        void onCreate(DepositExistCreditCardView onCreate);

        void setViewModel(PaymentMethod getPm);

        void onCvvHinterClicked();

        void onCvvValueClicked();

        /**
         * selectedItem is a position in the list returned by getCreditCardAccounts.
         */
        void onCardItemSelected(int selectedItem);

        void onAddNewCardClicked();

        PaymentAccount getPaymentAccount();
    }

    interface Provider {

        void unSubscribeForTransactions();

        PaymentAccount getSelectedAccount(int selectedItem);

        HashMap<String, PaymentMethod> getPaymentMethods();

        ArrayList<PaymentAccount> getCreditCardAccounts();
    }
}
