/*
 * Coordinates the deposit screen. onCreate builds the data provider and navigator around the
 * activity, and must run first because the other methods use what it sets. User actions go to the
 * provider, whose asynchronous results (success, failure or redirect) come back here to update the
 * view and navigator. The selected method and the account of the last deposit are kept here; a
 * method must be chosen through onPaymentMethodSelected before depositing, and the failure
 * callback reads its type.
 */
package com.elladex.cashier.main;

import com.elladex.R;
import com.elladex.api.requests.DepositRequest;
import com.elladex.api.responses.DepositResponseData;
import com.elladex.cashier.components.ewallets.DepositEWalletViewModel;
import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentMethod;
import com.elladex.models.PaymentTransaction;
import com.elladex.models.UserInfo;

import java.util.ArrayList;

public class DepositCenterPresenter implements DepositCenterContract.Presenter {
    private DepositCenterContract.View mView;
    private DepositCenterContract.Provider mProvider;
    private DepositCenterContract.Navigator mNavigator;
    private PaymentMethod mSelectedPaymentMethod;
    private PaymentAccount mSelectedCreditCardAccount;
    /**
     * The amount the activity passes in, before the minimum is applied in getDefaultAmount.
     */
    private double mDefaultAmount;

    @Override
    public void onCreate(DepositCenterActivity activity, double defaultAmount) {
        mView = activity;
        mProvider = new DepositCenterDataProvider(activity, this);
        mNavigator = new DepositCenterNavigator(activity);

        mDefaultAmount = defaultAmount;

        mView.initUI();
    }

    @Override
    public double getDefaultAmount() {
        // The default is never below the minimum deposit: default 10 with minimum 50 gives 50.
        return Math.max(mDefaultAmount, getMinAmount());
    }

    @Override
    public void onBtnCloseClicked() {
        mProvider.closeButtonClick(mView.getAmountValue());
        onCloseView();
    }

    @Override
    public void onBackButtonClick() {
        mProvider.onBackButtonClick(mView.getAmountValue());
        onCloseView();
    }

    /**
     * Unsubscribing first stops transaction updates from reaching this presenter after the screen
     * finishes.
     */
    private void onCloseView() {
        mProvider.unSubscribeForTransactions();
        mNavigator.onCloseView();
    }


    @Override
    public void onBtnDepositClicked() {
        mView.clearKeyboard();
        // An unsigned risk disclaimer stops the deposit before loading starts.
        if (mProvider.needToSignRiskDisclaimer()) {
            mView.onRiskDisclaimerSignNeeded();
            return;
        }

        // The loading state is ended by onDepositFailed, onDepositSuccess or
        // openUrlTransactionActivity.
        mView.onLoadingStart();

        double amountValue = mView.getAmountValue();

        switch (mSelectedPaymentMethod.getType()) {
            case CreditCard:
                String cardType;
                // The new-card form wins when it is visible; otherwise the saved card is used with
                // the CVV the user typed.
                if (mView.isNewCardViewVisible()) {
                    mSelectedCreditCardAccount = mView.getNewCardView().getPresenter().getPaymentAccount();
                    cardType = "NewCC";
                } else {
                    mSelectedCreditCardAccount = mView.getExistingCardView().getPresenter().getPaymentAccount();
                    mSelectedCreditCardAccount.getDetails().setCVV(mView.getExistingCardView().getCvvValue());
                    cardType = "ExistingCC";
                }
                // "NewCC" or "ExistingCC" becomes the "Form" value in the provider's tracking
                // events.
                mProvider.doDeposit(amountValue, mSelectedCreditCardAccount, null, mSelectedPaymentMethod.getId(), cardType);
                break;
            case EWallet:
                final DepositEWalletViewModel eWalletViewModel = mView.getEwalletView().getPresenter().getEwalletViewModel();

                // For e-wallets the account is built from the method's type and id and stored in
                // the same field, so the success dialog can show it.
                mSelectedCreditCardAccount = new PaymentAccount(mSelectedPaymentMethod.getType(), mSelectedPaymentMethod.getId());

                final DepositRequest.DepositRequestExtras depositRequestExtras = new DepositRequest.DepositRequestExtras();

                // Fixed values sent with every e-wallet deposit
                eWalletViewModel.addEWalletMapKey("countrycode", "NL");
                eWalletViewModel.addEWalletMapKey("languagecode", mProvider.getLanguageCode());
                eWalletViewModel.addEWalletMapKey("browserJavaEnabled", "false");
                eWalletViewModel.addEWalletMapKey("browserJavascriptEnabled", "false");
                eWalletViewModel.addEWalletMapKey("browserLanguage", "en");
                eWalletViewModel.addEWalletMapKey("browserColorDepth", "24");
                eWalletViewModel.addEWalletMapKey("browserScreenHeight", "823");
                eWalletViewModel.addEWalletMapKey("browserScreenWidth", "411");
                eWalletViewModel.addEWalletMapKey("browserTimeZone", "-180");
                eWalletViewModel.addEWalletExcludeFromAccountDetailsKey("email");


                depositRequestExtras.setEWalletFieldsMap(eWalletViewModel.getEWalletFieldsMap());
                depositRequestExtras.setExcludeFromAccountDetailsFieldsArray(eWalletViewModel.getExcludeFromAccountDetailsFieldsArray());

                // Runs after both fields are set, since it works on what was just copied from the
                // view model.
                depositRequestExtras.excludeAccountDetailsFields();

                mProvider.doDeposit(amountValue, mSelectedCreditCardAccount, depositRequestExtras, mSelectedPaymentMethod.getId(), "Ewallet");
                break;
        }
    }

    @Override
    public void onDisabledBtnDepositClicked() {
        mProvider.onDisabledButtonDepositClick(mView.getAmountValue());
    }

    @Override
    public void onPaymentMethodSelected(PaymentMethod item) {
        mView.clearKeyboard();
        mView.clearAmountValidationError();
        mView.setPaymentContent(item);
        mSelectedPaymentMethod = item;
    }

    @Override
    public String getActiveAccountCurrencySymbol() {
        return mProvider.getActiveAccountCurrencySymbol();
    }

    @Override
    public String getCompanyInfo() {
        return mProvider.getCompanyInfo();
    }

    @Override
    public void onDepositFailed() {
        mView.onLoadingStop();
        mNavigator.openDepositErrorView(mSelectedPaymentMethod.getType());
    }

    @Override
    public void onDepositSuccess(double amount, PaymentTransaction paymentTransaction) {
        mView.onLoadingStop();
        // Shows the account chosen in onBtnDepositClicked together with the returned transaction.
        mNavigator.openDepositSuccess(amount, mSelectedCreditCardAccount, paymentTransaction);
        // After a success the cashier user configuration is requested again.
        mProvider.updateCashierUserConfiguration();
        mView.clearKeyboard();
    }

    @Override
    public void openUrlTransactionActivity(DepositResponseData.Redirect depositRedirectModel) {
        // A null redirect is ignored and leaves the loading state on.
        if(depositRedirectModel != null)
        {
            mView.onLoadingStop();
            String resourceFromProvider = mProvider.getResource(R.string.mo_deposit_center);
            mNavigator.openUrlTransactionActivity(resourceFromProvider,
                    depositRedirectModel.getUrl(),
                    depositRedirectModel.getMethod(),
                    depositRedirectModel.getParams(),
                    depositRedirectModel.isHidden());
        }
    }

    @Override
    public double getMaxEwalletAmount() {
        return mProvider.getEwalletMaxDepositAmount();
    }

    @Override
    public double getMinAmount() {
        return mProvider.getMinDepositAmount();
    }

    @Override
    public double getRemainingDepositCCAmount() {
        return mProvider.getCCMaxDepositAmount();
    }

    @Override
    public ArrayList<PaymentMethod> getPaymentMethods(UserInfo userInfo) {
        return mProvider.getPaymentData(userInfo.getCountryCode());
    }

    @Override
    public void onAmountValueChanged() {
        mProvider.onValueChanged();
    }
}
