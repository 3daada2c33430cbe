/*
 * Coordinates the saved credit card screen. onCreate stores the view and creates a data provider
 * from its context, and it must run first because every other method uses those fields.
 * setViewModel builds a new view model holding the card list and a CVV listener that passes
 * validity changes and error messages on to the view, then hands the model back through
 * onViewModelReady. When a card is selected, the presenter looks up the account and its payment
 * method so the view can show that card's type.
 */
package com.elladex.cashier.components.exist_cards;

import com.elladex.listeners.FieldValidationListener;
import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentMethod;
import com.elladex.models.ValidationRule;

import java.util.ArrayList;

public class DepositExistCreditCardPresenter implements DepositExistCreditCardContract.Presenter {
    DepositExistCreditCardViewModel mViewModel;
    private DepositExistCreditCardContract.View     mView;
    private DepositExistCreditCardContract.Provider mProvider;
    private PaymentAccount                    mSelectedCreditCardAccount;

    @Override
    public void onCreate(DepositExistCreditCardView view) {
        mView = view;
        mProvider = new DepositExistCreditCardDataProvider(view.getContext());
    }

    @Override
    public void setViewModel(PaymentMethod pm) {

        // Each call builds a new view model and replaces the previous one.
        mViewModel = new DepositExistCreditCardViewModel();

        mViewModel.setCreditCardList(mProvider.getCreditCardAccounts());

        // Both valid and invalid events trigger a check of the whole form, so the enclosing form
        // is re-checked after every change in CVV validity; resolved events and rule-list events
        // are ignored.
        mViewModel.setCvvValueListener(new FieldValidationListener() {
            @Override
            public void onFieldValid() {
                mView.checkFormValidation();
            }

            @Override
            public void onFieldResolved() {

            }

            @Override
            public void onFieldInvalid() {
                mView.checkFormValidation();
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> rules) {

            }

            @Override
            public void onShowValidationError(String validationErrorMessage) {
                mView.onCvvValidationError(validationErrorMessage);
            }

            @Override
            public void onClearValidationError() {
                mView.onCvvClearValidationError();
            }
        });

        mView.onViewModelReady(mViewModel);
    }

    @Override
    public void onCvvHinterClicked() {
        mView.onHideCvvHinter();
    }

    @Override
    public void onCvvValueClicked() {
        mView.onShowCvvHinter();
    }

    @Override
    public void onCardItemSelected(int selectedItem) {
        // The selected account is kept for getPaymentAccount even when it is null, which replaces
        // any earlier selection.
        mSelectedCreditCardAccount = mProvider.getSelectedAccount(selectedItem);
        if(mSelectedCreditCardAccount != null) {
            // Looks up the payment method by the account's method id. If the id is not in the map,
            // the view keeps the card type it had before.
            PaymentMethod method = mProvider.getPaymentMethods().get(mSelectedCreditCardAccount.getMethodId());
            if (method != null)
                mView.onCreditCardTypeSelected(method.getCreditCardType());
        }
    }

    @Override
    public void onAddNewCardClicked() {
        // The transaction subscription is dropped before the view switches to the new-card screen.
        mProvider.unSubscribeForTransactions();
        mView.openDepositNewCardView();
    }

    @Override
    public PaymentAccount getPaymentAccount() {
        // Returns null until a card has been selected in the spinner.
        return mSelectedCreditCardAccount;
    }
}
