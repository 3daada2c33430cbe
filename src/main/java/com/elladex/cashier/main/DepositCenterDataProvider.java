/*
 * Supplies the deposit screen's presenter with data and runs the deposit flow. It reads user,
 * payment-method and deposit-limit data from shared manager singletons, submits deposits through
 * AppManager, and reports results back through presenter callbacks. A deposit response is routed
 * by the "url" parameter of its redirect: empty or failure values fail, "ok" or "none" count as
 * success, and any other value opens a redirect page while a transaction subscription waits for
 * status updates. Updates carrying 3DS2 info go to the open page by local broadcast, and final
 * statuses unsubscribe and end in success or failure. Most steps also log a tracking event
 * carrying the form type and amount.
 */
package com.elladex.cashier.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.elladex.R;
import com.elladex.api.requests.DepositRequest;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.DepositResponseData;
import com.elladex.api.responses.TransactionUpdateResponseData;
import com.elladex.managers.AppManager;
import com.elladex.managers.DataManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.managers.ResourceManager;
import com.elladex.managers.StateManager;
import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentMethod;
import com.elladex.models.PaymentTransaction;
import com.elladex.models.RedirectInfo3DS2Object;
import com.elladex.utils.MiscUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DepositCenterDataProvider implements DepositCenterContract.Provider {
    /**
     * These values are compared case-insensitively against the redirect url parameter in
     * onDepositResponseReturn.
     */
    private static final String URL_FAILED_TEXT = "Failed";
    private static final String URL_OK_TEXT = "ok";
    private static final String URL_NONE_TEXT = "none";
    private static final String URL_INSUFFICIENTFUNDS_TEXT = "insufficientfunds";
    /**
     * When a redirected transaction update carries this error code, it ends as failed before its
     * status is looked at.
     */
    public static final String TRANSACTION_ERROR_CODE = "CC_DEPOSIT_CONTINUE";
    /**
     * These status strings are matched case-sensitively by the switch in handleDepositRedirected.
     */
    public static final String TRANSACTION_STATUS_SUCCESS_TEXT = "Success";
    public static final String TRANSACTION_STATUS_PENDING_TEXT = "Pending";
    public static final String TRANSACTION_STATUS_CONTINUE_TEXT = "Continue";
    public static final String TRANSACTION_STATUS_FAILURE_TEXT = "Failure";
    private DepositCenterContract.Presenter mPresenter;
    /**
     * Held weakly so the provider does not keep the activity alive; every manager call reads it
     * again through get().
     */
    private WeakReference<Context> mContextRef;
    /**
     * Set by onValueChanged and never reset here; it decides which of two exit events
     * closeButtonClick and onBackButtonClick log.
     */
    private boolean mFieldChanged;
    /**
     * Form type from the most recent doDeposit, used as the "Form" tracking value; it is null
     * until the first deposit, so earlier tracking events carry a null "Form".
     */
    private String paymentMethodType;

    /**
     * Maps a country code to payment-method ids that getPaymentData moves to the front for that
     * country; countries not listed keep the plain type order.
     */
    final HashMap<String, List<String>> preferredPaymentsPerCountry = new HashMap<String, List<String>>() {{
        put("AU", new ArrayList<String>() {{
            add("280");
        }});
    }};

    DepositCenterDataProvider(Context context, DepositCenterContract.Presenter presenter) {
        mContextRef = new WeakReference<Context>(context);
        mPresenter = presenter;
    }

    @Override
    public String getCompanyInfo() {
        ResourceManager resourceManager = ResourceManager.getInstance(mContextRef.get());
        StringBuilder keySuffix = new StringBuilder();
        keySuffix.append(DataManager.getInstance(mContextRef.get()).getUser().getCompanyId());
        // The key is the fixed prefix plus the user's company id, e.g. company 3 gives
        // "mo_cashier_footer_info_3".
        return resourceManager.getResource("mo_cashier_footer_info_" + keySuffix, "");
    }

    @Override
    public HashMap<String, PaymentMethod> getPaymentMethods() {
        return DataManager.getInstance(mContextRef.get()).getPaymentMethods();
    }

    @Override
    public void doDeposit(final double amount, PaymentAccount paymentAccount, DepositRequest.DepositRequestExtras depositRequestExtras, final String paymentMethodId, String type) {

        // Stored before the request so the tracking parameters built later in the response
        // callback carry this type.
        paymentMethodType = type;

        // The request is asynchronous; the lambda captures amount and method id so the response
        // handler can track the deposit and save the method.
        AppManager.getInstance(mContextRef.get()).deposit(amount, paymentAccount, depositRequestExtras,
                (response) -> onDepositResponseReturn(response, amount, paymentMethodId)
                );

        HashMap<String, String> parameters = getDataForTracking(amount);
        // This event is logged on submission, before any response arrives.
        trackEvent(parameters, 108);
    }

    private void onDepositResponseReturn(ConnectorResponse connectorResponse, double amount, String paymentMethodId){
        DepositResponseData responseData = (DepositResponseData)connectorResponse.getData();
        PaymentTransaction transaction = responseData == null || responseData.getPaymentTransaction() == null ?
                null : responseData.getPaymentTransaction();
        // Tracking uses the amount on the returned transaction when there is one, otherwise the
        // amount that was requested.
        double successAmount = transaction == null ? amount : transaction.getAmount();
        HashMap<String, String> parameters = getDataForTracking(successAmount);
        // A response with an error or without data fails at once; otherwise a redirect decides the
        // outcome, and without a redirect a returned transaction alone counts as success.
        if (connectorResponse.getError() == null && responseData != null) {
            if (responseData.getRedirect() != null) {
                String url = getUrlForRedirect(responseData.getRedirect());
                // Example: "h?a=1&url=ok" succeeds, "...&url=Failed" or
                // "...&url=insufficientfunds" fails, and a url with no "&url=" part yields null
                // and fails.
                if(TextUtils.isEmpty(url)){
                    //NULL redirect url failed
                    mPresenter.onDepositFailed();
                } else if(URL_NONE_TEXT.equalsIgnoreCase(url) || URL_OK_TEXT.equalsIgnoreCase(url)){

                    // The success callback gets the requested amount, while tracking got the
                    // transaction amount when present.
                    UpdateDataAfterDepositSuccess(responseData.getPaymentTransaction(), paymentMethodId, parameters, amount);

                } else if (URL_FAILED_TEXT.equalsIgnoreCase(url) || URL_INSUFFICIENTFUNDS_TEXT.equalsIgnoreCase(url)) {
                    //Failed Deposit InsufficientFunds failed
                    mPresenter.onDepositFailed();
                } else {
                    // Any other url value means the deposit must be completed on a separate page,
                    // handled through the transaction subscription.
                    onDepositRedirect(((DepositResponseData) connectorResponse.getData()).getRedirect(), amount, paymentMethodId);
                }
            }else if (((DepositResponseData) connectorResponse.getData()).getPaymentTransaction() != null){
                UpdateDataAfterDepositSuccess(responseData.getPaymentTransaction(), paymentMethodId, parameters, amount);
            } else {
                mPresenter.onDepositFailed();
            }
        } else {
            //Failed Deposit: error or no response data
            mPresenter.onDepositFailed();
            // Only this failure branch logs a failure event; the other failure branches above only
            // notify the presenter.
            trackEvent(parameters, 105);
        }
    }

    private void onDepositSuccessReturn(double amount, PaymentTransaction transaction){
        mPresenter.onDepositSuccess(amount, transaction);
    }

    private void setUserHasDeposits() {
        DataManager.getInstance(mContextRef.get()).getUser().setHasDeposits(true);
    }

    private boolean ifUserHasDeposits() {
        return DataManager.getInstance(mContextRef.get()).getUser().getHasDeposits();
    }

    /**
     * Group 1 is the value after the last "&url=", up to the next "&" or the end. "h?a=1&url=ok"
     * and "h?a=1&url=ok&b=2" both give "ok". A url
     * whose only url parameter follows "?" gives null, which is treated as failure. The value is
     * not URL-decoded.
     */
    private String getUrlForRedirect(DepositResponseData.Redirect redirect) {
        Pattern p = Pattern.compile(".+&url=(.*?)(&|$)");
        Matcher m = p.matcher(redirect.getUrl());
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    private void onDepositRedirect(DepositResponseData.Redirect redirect, final double amount, final String paymentMethodId) {
        // The subscription is registered before the page opens so updates sent while it is shown
        // are received. Error updates log a failure event but neither notify the presenter nor
        // unsubscribe.
        AppManager.getInstance(mContextRef.get()).subscribeForTransactions((response) -> {
            if (response.getError() != null) {
                //Failed Deposit handle response failed
                trackEvent(getDataForTracking(amount), 105);
            } else if (response.getData() != null) {
                handleDepositRedirected(((TransactionUpdateResponseData) response.getData()).getTransaction(), amount, paymentMethodId);
            }
        });

        mPresenter.openUrlTransactionActivity(redirect);
    }

    private void handleDepositRedirected( PaymentTransaction transaction, final double amount, final String paymentMethodId){
        // An update without a transaction is ignored and the subscription stays active.
        if (transaction == null) {
            return;
        }
        RedirectInfo3DS2Object redirectInfo3DS2Object = transaction.getRedirectInfo3DS2();
        // 3DS2 info means the flow continues on the open page, so the subscription is kept and no
        // result is reported yet.
        if (redirectInfo3DS2Object != null) {
            updateWebView(transaction, redirectInfo3DS2Object);
        } else {
            // Other listeners are told about the transaction change before this provider stops
            // listening.
            NotificationsManager.getInstance().emit(NotificationsManager.NotificationType.TransactionUpdate);
            unSubscribeForTransactions();
            HashMap<String, String> parameters = getDataForTracking(transaction.getAmount());
            // The error code is checked before the status, so an update with this code fails even
            // when its status is Success.
            if (transaction.getErrorCode().equals(TRANSACTION_ERROR_CODE)) {
                cancelWebViewProgress(transaction, parameters);
                return;
            }
            switch (transaction.getStatus()) {
                case TRANSACTION_STATUS_SUCCESS_TEXT: {
                    //Successful Deposit status success success
                    UpdateDataAfterDepositSuccess(transaction, paymentMethodId, parameters, transaction.getAmount());
                    break;
                }
                // A pending update makes no presenter callback and logs nothing, and the
                // subscription has already been removed above.
                case TRANSACTION_STATUS_PENDING_TEXT: {
                    //Deposit status pending
                    break;
                }
                case TRANSACTION_STATUS_CONTINUE_TEXT: {
                    //Continue message failed
                    cancelWebViewProgress(transaction, parameters);
                    break;
                }
                // Failure and any status not listed here end the same way as Continue.
                default: {
                    cancelWebViewProgress(transaction, parameters);
                    break;
                }
            }
        }
    }

    /**
     * Sends a local broadcast with the status, the error code and the 3DS2 info as JSON; for a
     * null object Gson produces the text "null", which is what cancelWebViewProgress sends.
     */
    private void updateWebView(PaymentTransaction transaction, RedirectInfo3DS2Object redirectInfo3DS2Object){
        Intent intent = new Intent();
        intent.setAction("trade360.action.ACTION_OVERRIDE_URL");
        intent.putExtra("extra.depositStatus", transaction.getStatus());
        intent.putExtra("extra.transactionStatus", transaction.getErrorCode());
        intent.putExtra("extra.redirectUrl", new Gson().toJson(redirectInfo3DS2Object));
        LocalBroadcastManager.getInstance(mContextRef.get()).sendBroadcast(intent);
    }

    private void cancelWebViewProgress(PaymentTransaction transaction, HashMap<String, String> parameters) {
        updateWebView(transaction,null);
        mPresenter.onDepositFailed();
        trackEvent(parameters, 105);
    }

    /**
     * Tracking, saving the method id and marking the user as having deposits all happen before the
     * presenter shows the success dialog.
     */
    private void UpdateDataAfterDepositSuccess(PaymentTransaction transaction, String paymentMethodId,
                                               HashMap<String, String> parameters, double amount){

        trackEvent(parameters, 100);
        saveLastSuccessPaymentMethodId(paymentMethodId);
        setUserHasDeposits();
        onDepositSuccessReturn(amount, transaction);
    }

    private void trackEvent(HashMap<String, String> parameters, int eventId) {
        MiscUtils.getApp(mContextRef.get()).getTracker().trackEventWithParameters(eventId, parameters);
    }

    /**
     * Returns a new map on each call so callers can add keys such as "Button"; the amount is
     * turned into text by String.valueOf, e.g. 50 becomes "50.0".
     */
    private HashMap<String, String> getDataForTracking(double depositSuccessAmount) {
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("Form", paymentMethodType);
        parameters.put("Amount", String.valueOf(depositSuccessAmount));

        return parameters;
    }

    private void saveLastSuccessPaymentMethodId(String paymentMethodId) {
        MiscUtils.getApp(mContextRef.get()).getSettingsUtils().setLastSuccessPaymentMethodId(paymentMethodId);
    }

    @Override
    public void onDisabledButtonDepositClick(double amount) {
        trackEvent(getDataForTracking(amount), 109);
    }

    @Override
    public void closeButtonClick(double amount) {
        HashMap<String, String> parameters = getDataForTracking(amount);
        parameters.put("Button", "X");
        // The button event goes first, then one exit event chosen by whether the amount was
        // edited; both share this map, including its "Button" key.
        trackEvent(parameters, 110);
        if (!mFieldChanged) {
            trackEvent(parameters, 107);
        } else {
            //Amount input field filled
            trackEvent(parameters, 106);
        }
    }


    @Override
    public void onBackButtonClick(double amount) {
        HashMap<String, String> parameters = getDataForTracking(amount);
        parameters.put("Button", "DeviceBack");
        trackEvent(parameters, 111);

        if (!mFieldChanged) {
            trackEvent(parameters, 107);
        } else {
            //Amount input field filled
            trackEvent(parameters, 106);
        }
    }

    @Override
    public void onValueChanged() {
        mFieldChanged = true;
    }

    @Override
    public void unSubscribeForTransactions ()
    {
        AppManager.getInstance(mContextRef.get()).unSubscribeForTransactions();
    }


    @Override
    public ArrayList<PaymentMethod> getPaymentData(String countryCode) {
        ArrayList<PaymentMethod> paymentsInOrder = new ArrayList<>();
        HashMap<String, PaymentMethod> payMethods = getPaymentMethods();
        // Returns null rather than an empty list when no payment methods are loaded.
        if (payMethods == null) {
            return null;
        }

        ArrayList<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>(payMethods.values());

        // The base order is the declaration order of the payment-method type enum.
        Collections.sort(paymentMethods, (PaymentMethod pm1, PaymentMethod pm2) ->
            Integer.compare(pm1.getType().ordinal(), pm2.getType().ordinal()));

        if (preferredPaymentsPerCountry.containsKey(countryCode)){
            List<String> map = preferredPaymentsPerCountry.get(countryCode);
            // Collections.sort is stable, so this pass only moves preferred ids ahead and keeps
            // the type order inside each group; for "AU", method id "280" comes first.
            Collections.sort(paymentMethods, (PaymentMethod pm1,PaymentMethod pm2) -> {
                if (map.contains(pm1.getId()))
                    return map.contains(pm2.getId()) ? 0 : -1;
                return map.contains(pm2.getId()) ? 1 : 0;
            });
        }

        // Only the first credit card method is listed
        boolean isCreditCardAdded = false;
        // Only CreditCard and EWallet methods are kept, and of the credit card methods only the
        // first in sorted order.
        for (PaymentMethod payMethod : paymentMethods) {
            switch (payMethod.getType()) {
                case CreditCard:
                    if (!isCreditCardAdded) {
                        paymentsInOrder.add(payMethod);
                        isCreditCardAdded = true;
                    }
                    break;
                case EWallet:
                    paymentsInOrder.add(payMethod);
                    break;
            }
        }
        return paymentsInOrder;
    }

    @Override
    public String getActiveAccountCurrencySymbol() {
        return StateManager.getInstance(mContextRef.get()).getActiveAccountCurrencySymbol(mContextRef.get());
    }

    @Override
    public String getResource(int resourceId) {
        return ResourceManager.getInstance(mContextRef.get()).getResource(mContextRef.get(),
                resourceId);
    }

    @Override
    public boolean needToSignRiskDisclaimer() {
        return DataManager.getInstance(mContextRef.get()).needToSignRiskDisclaimer();
    }

    private double getCreditCardMaxDepositAmount() {
        return DataManager.getInstance(mContextRef.get()).getDepositAmounts().getMaxDepositCCAmount();
    }

    private double getTotalDepositCCAmount() {
        return DataManager.getInstance(mContextRef.get()).getDepositAmounts().getTotalDepositCCAmount();
    }

    @Override
    public double getCCMaxDepositAmount() {
        double creditCardMaxDepositAmount = getCreditCardMaxDepositAmount();

        // A maximum of -1 means no limit. Otherwise the rest is returned, never below zero: max
        // 1000 with 400 deposited gives 600, and 1200 deposited gives 0.
        if (creditCardMaxDepositAmount == -1) {
            return Double.MAX_VALUE;
        } else {
            double totalDepositCCAmount = getTotalDepositCCAmount();
            if (totalDepositCCAmount >= creditCardMaxDepositAmount) {
                return 0;
            } else {
                return creditCardMaxDepositAmount - totalDepositCCAmount;
            }
        }
    }

    @Override
    public double getEwalletMaxDepositAmount() {
        return DataManager.getInstance(mContextRef.get()).getDepositAmounts().getMaxEwalletAmount();
    }

    @Override
    public double getMinDepositAmount() {
        return DataManager.getInstance(mContextRef.get()).getDepositAmounts().getMinAmount();
    }

    @Override
    public void updateCashierUserConfiguration(){
        // No callback is passed, so the refreshed configuration is not awaited here.
        AppManager.getInstance(mContextRef.get()).getCashierUserConfiguration(null);
    }

    @Override
    public String getCountryCode() {
        return DataManager.getInstance(mContextRef.get()).getUser().getCountryCode();
    }

    @Override
    public String getLanguageCode() {
        return StateManager.getInstance(mContextRef.get()).getLocale(mContextRef.get()).getLanguage();
    }
}
