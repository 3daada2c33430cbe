/*
 * Groups the interfaces of the deposit screen. View is implemented by DepositCenterActivity, which
 * calls Presenter for limits, labels and button, back and spinner events. Provider declares the
 * data and actions behind the screen: amount limits, payment method lists, configuration updates
 * and the deposit call itself. Navigator is the only public member and covers leaving the screen
 * for close, error, success or a URL-based transaction.
 */
package com.elladex.cashier.main;

import androidx.annotation.NonNull;

import com.elladex.api.requests.DepositRequest;
import com.elladex.api.responses.DepositResponseData;
import com.elladex.cashier.components.ewallets.DepositEWalletContract;
import com.elladex.cashier.components.exist_cards.DepositExistCreditCardContract;
import com.elladex.cashier.components.new_cards.DepositNewCreditCardContract;
import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentMethod;
import com.elladex.models.PaymentTransaction;
import com.elladex.models.UserInfo;
import com.elladex.models.enums.PaymentMethodType;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;

public class DepositCenterContract {

        /**
         * The three button actions each receive the current amount, while the limit getters return
         * plain doubles.
         */
        interface Provider {
            double getMinDepositAmount();
            double getCCMaxDepositAmount();
            double getEwalletMaxDepositAmount();
            String getCompanyInfo();
            String getActiveAccountCurrencySymbol();
            void onValueChanged();
            void onBackButtonClick(double amount);
            void closeButtonClick(double amount);
            void onDisabledButtonDepositClick(double amount);
            String getLanguageCode();
            ArrayList<PaymentMethod> getPaymentData(String withDrawText);
            HashMap<String, PaymentMethod> getPaymentMethods();
            String getResource(int resouceId);
            boolean needToSignRiskDisclaimer();
            void updateCashierUserConfiguration();
            void unSubscribeForTransactions();

        String getCountryCode();
        /**
         * Takes the amount together with the payment account, extra request fields, a key and a
         * link for an RSA key.
         */
        void doDeposit(double amount, PaymentAccount accountId, DepositRequest.DepositRequestExtras extras, String key, String RSAKeyURLLink);
    }

    interface View {
        void initUI();

        void clearKeyboard();

        void onRiskDisclaimerSignNeeded();

       /**
        * Called with the method chosen in the spinner; it must not be null.
        */
       void setPaymentContent(@NonNull PaymentMethod selectedPaymentMethod);

        @NonNull DepositExistCreditCardContract.View getExistingCardView();

        @NonNull DepositEWalletContract.View getEwalletView();

        @NonNull DepositNewCreditCardContract.View getNewCardView();

        double getAmountValue();

        void onAmountClearValidationError();

        void onAmountValidationError(String message);

        void onLoadingStart();

        void onLoadingStop();
        void clearAmountValidationError();

        boolean isNewCardViewVisible();
    }

    interface Presenter {
        /**
         * The activity uses this as the upper bound of the card amount rule; Double.MAX_VALUE
         * there selects the generic maximum message.
         */
        double getRemainingDepositCCAmount();
        double getMaxEwalletAmount();
        /**
         * Seeds the amount field and the initial button label; 0 means the field starts empty.
         */
        double getDefaultAmount();
        double getMinAmount();
        String getCompanyInfo();
        String getActiveAccountCurrencySymbol();
        void onBtnDepositClicked();
        void onBtnCloseClicked();
        void onAmountValueChanged();
        void onBackButtonClick();
        /**
         * Takes the concrete DepositCenterActivity rather than the View interface, so that class
         * is the only kind of view this method can receive.
         */
        void onCreate(DepositCenterActivity depositView, double amount);
        ArrayList<PaymentMethod> getPaymentMethods(UserInfo userInfo);
        void onDisabledBtnDepositClicked();
        void onPaymentMethodSelected(PaymentMethod clickedPaymentMethod);
        void openUrlTransactionActivity(DepositResponseData.Redirect redirect);
        void onDepositFailed();
        void onDepositSuccess(double presentedAmount, PaymentTransaction transaction);
    }

    public interface Navigator {
        void onCloseView();
        void openDepositErrorView(PaymentMethodType type);
        void openDepositSuccess(double depositedAmount, PaymentAccount account, PaymentTransaction transaction);
        /**
         * Header extras are passed as ordered key and value pairs; currency and timeout travel as
         * strings.
         */
        void openUrlTransactionActivity(String url, String currency, String timeout, ArrayList<Pair<String, String>> mHeaderExtPostData, boolean isOnline24);
    }
}
