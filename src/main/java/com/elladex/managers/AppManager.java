/*
 * Runs the app's server traffic through two Connector instances: a main one used for almost
 * everything, and a second one used for the e-sign URL and the heartbeat, which receives the same
 * credentials on login and logout. Nearly every call builds a typed request and passes it through
 * one gated send path. The reply is usually written into the shared DataManager before the
 * caller's listener runs. A three-state connectivity flag gates that send path and also decides
 * whether the next connect re-authenticates or runs first-time setup, which ends in the ready
 * callback. Higher-level flows such as deposit, account switch, KYC checks and login chain several
 * requests and dialogs through nested callbacks. Most subscriptions register push handlers on the
 * main connector before sending their subscribe request.
 */
package com.elladex.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.elladex.R;
import com.elladex.api.ConnectorError;
import com.elladex.api.ConnectorMessageTypeEnum;
import com.elladex.api.enums.RateUsStatusEnum;
import com.elladex.api.requests.ApproveRiskStatementRequest;
import com.elladex.api.requests.CancelWithdrawalRequest;
import com.elladex.api.requests.CheckAppVersionRequest;
import com.elladex.api.requests.ClaimBonusRequest;
import com.elladex.api.requests.CloseAllPositionsRequest;
import com.elladex.api.requests.ClosePositionRequest;
import com.elladex.api.requests.ClosePriceAlertRequest;
import com.elladex.api.requests.ConnectorRequest;
import com.elladex.api.requests.CreatePriceAlertRequest;
import com.elladex.api.requests.DepositRequest;
import com.elladex.api.requests.ExtendBonusRequest;
import com.elladex.api.requests.FlagSystemMessageAsReadRequest;
import com.elladex.api.requests.ForgotPasswordRequest;
import com.elladex.api.requests.GetAppSettingsRequest;
import com.elladex.api.requests.GetAssetTradingCentralInfoRequest;
import com.elladex.api.requests.GetAssetTradingCentralUrlRequest;
import com.elladex.api.requests.GetCashierUserConfigurationRequest;
import com.elladex.api.requests.GetClientRegulation;
import com.elladex.api.requests.GetCommonDataRequest;
import com.elladex.api.requests.GetDocSignUrlRequest;
import com.elladex.api.requests.GetEconomicEventRequest;
import com.elladex.api.requests.GetEquityRecoveryAmountsRequest;
import com.elladex.api.requests.GetHistoricalDataRequest;
import com.elladex.api.requests.GetInitialAppDataRequest;
import com.elladex.api.requests.GetKYCLookupsRequest;
import com.elladex.api.requests.GetLastTransactionRequest;
import com.elladex.api.requests.GetPaymentAccountsRequest;
import com.elladex.api.requests.GetPaymentMethodsRequest;
import com.elladex.api.requests.GetPersonalInfoRequest;
import com.elladex.api.requests.GetPositionsHistoryRequest;
import com.elladex.api.requests.GetPreferenceRequest;
import com.elladex.api.requests.GetPushButtonsSetsRequest;
import com.elladex.api.requests.GetPushSettingsRequest;
import com.elladex.api.requests.GetQuestionnaireFormRequest;
import com.elladex.api.requests.GetResourcesRequest;
import com.elladex.api.requests.GetSiteLanguagesRequest;
import com.elladex.api.requests.GetUserDocumentsRequest;
import com.elladex.api.requests.GetUserQuestionnaireRequest;
import com.elladex.api.requests.LoginRequest;
import com.elladex.api.requests.LogoutRequest;
import com.elladex.api.requests.MaxLeverageAcceptanceRequest;
import com.elladex.api.requests.ModifyPositionRequest;
import com.elladex.api.requests.ModifyPriceAlertRequest;
import com.elladex.api.requests.OpenPositionRequest;
import com.elladex.api.requests.ReportClientEventRequest;
import com.elladex.api.requests.ResetPasswordRequest;
import com.elladex.api.requests.SetFavoriteAssetRequest;
import com.elladex.api.requests.SetPreferenceRequest;
import com.elladex.api.requests.SetPushSettingsRequest;
import com.elladex.api.requests.SetUserQuestionnaireRequest;
import com.elladex.api.requests.SkipBonusRequest;
import com.elladex.api.requests.SubscribeForAccountStatusRequest;
import com.elladex.api.requests.SubscribeForEventsRequest;
import com.elladex.api.requests.SubscribeForPositionsRequest;
import com.elladex.api.requests.SubscribeForQuotesRequest;
import com.elladex.api.requests.SubscribeForSystemMessagesRequest;
import com.elladex.api.requests.SubscribeForTransactions;
import com.elladex.api.requests.SwitchAccountRequest;
import com.elladex.api.requests.TokenLoginRequest;
import com.elladex.api.requests.UnSubscribeForTransactions;
import com.elladex.api.requests.UpdatePersonalInfoRequest;
import com.elladex.api.requests.UpdateRateUsInfoRequest;
import com.elladex.api.requests.ValidatePromoCodeRequest;
import com.elladex.api.requests.WithdrawRequest;
import com.elladex.api.requests.getSystemMessageRequest;
import com.elladex.api.requests.internal.HeartbeatRequest;
import com.elladex.api.requests.registration.ConfirmPhoneValidationRequest;
import com.elladex.api.requests.registration.ConvertToRealRequest;
import com.elladex.api.requests.registration.GetEmailRegistrationInfoRequest;
import com.elladex.api.requests.registration.GetRegistrationLeadInfoRequest;
import com.elladex.api.requests.registration.RegisterUserRequest;
import com.elladex.api.requests.registration.ValidatePhoneRequest;
import com.elladex.api.responses.ATQuestionnaireFormResponseData;
import com.elladex.api.responses.ATUserQuestionnaireResponseData;
import com.elladex.api.responses.AccountStatusUpdateResponseData;
import com.elladex.api.responses.AppSettingsResponseData;
import com.elladex.api.responses.AssetTradingCentralInfoResponseData;
import com.elladex.api.responses.AssetTradingCentralUrlResponseData;
import com.elladex.api.responses.CashierUserConfigurationResponseData;
import com.elladex.api.responses.ClientInfoResponseData;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.EquityRecoveryAmountsResponseData;
import com.elladex.api.responses.ExecutionReportResponseData;
import com.elladex.api.responses.FeedEventsUpdateResponseData;
import com.elladex.api.responses.GetCommonDataResponseData;
import com.elladex.api.responses.InitialAppResponseData;
import com.elladex.api.responses.KYCLookupsResponseData;
import com.elladex.api.responses.KYCUploadDocumentResponseData;
import com.elladex.api.responses.LoginResponseData;
import com.elladex.api.responses.MarketInfoEventResponseData;
import com.elladex.api.responses.OpenPositionResponseData;
import com.elladex.api.responses.PaymentAccountsResponseData;
import com.elladex.api.responses.PaymentMethodsResponseData;
import com.elladex.api.responses.PersonalInfoResponseData;
import com.elladex.api.responses.PositionsUpdateResponseData;
import com.elladex.api.responses.PreferenceResponseData;
import com.elladex.api.responses.PushButtonsSetsResponseData;
import com.elladex.api.responses.QuoteUpdateResponseData;
import com.elladex.api.responses.RegisterResponseData;
import com.elladex.api.responses.RegistrationLeadInfoResponseData;
import com.elladex.api.responses.SiteLanguagesResponseData;
import com.elladex.api.responses.SystemMessagesResponseData;
import com.elladex.api.responses.UserDocumentsResponseData;
import com.elladex.api.responses.internal.HeartbeatResponseData;
import com.elladex.connector.Connector;
import com.elladex.connector.EnvironmentManager;
import com.elladex.gson.ConnectorTypeAdapter;
import com.elladex.gson.typeadapters.CustomDateTypeAdapter;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.ConnectorCallListenerTyped;
import com.elladex.listeners.ConnectorCallListenerWrapper;
import com.elladex.listeners.DialogApprovedDismissedListener;
import com.elladex.ui.trading.EDADialog;
import com.elladex.listeners.IKYCApprovedListener;
import com.elladex.listeners.LoadingListener;
import com.elladex.listeners.LoginDialogListener;
import com.elladex.listeners.ManagerReadyListener;
import com.elladex.listeners.connector.ConnectorStatusListener;
import com.elladex.models.Account;
import com.elladex.models.AccountStatus;
import com.elladex.models.Asset;
import com.elladex.models.Connection;
import com.elladex.models.ExecutionItem;
import com.elladex.models.MarketingInfo;
import com.elladex.models.Order;
import com.elladex.models.PaymentAccount;
import com.elladex.models.PushSetting;
import com.elladex.models.UserInfo;
import com.elladex.models.atest.ATField;
import com.elladex.models.enums.AccountType;
import com.elladex.models.enums.AppLoadingTrackType;
import com.elladex.models.enums.AuthProvider;
import com.elladex.models.enums.CameraState;
import com.elladex.models.enums.ClientEventType;
import com.elladex.models.enums.FormType;
import com.elladex.models.enums.OrderType;
import com.elladex.models.enums.PaymentMethodType;
import com.elladex.models.enums.PositionSource;
import com.elladex.models.enums.RegistrationSource;
import com.elladex.models.enums.RegistrationType;
import com.elladex.models.enums.SystemMessageType;
import com.elladex.models.feed.TradingSignalFeedEvent;
import com.elladex.models.kyc.KYCDocument;
import com.elladex.models.kyc.KYCExistingDocument;
import com.elladex.models.kyc.KYCUserInfo;
import com.elladex.models.systemmessage.SystemMessage;
import com.elladex.tasks.ConnectorSendTask;
import com.elladex.tasks.DownloadImageTask;
import com.elladex.tasks.PostImageTask;
import com.elladex.tracking.FirebaseAnalyticsKt;
import com.elladex.ui.asset.AssetFragment;
import com.elladex.ui.asset.EconomicEventPageFragment;
import com.elladex.ui.auth.AuthenticationDialog;
import com.elladex.ui.kyc.questionnaire.ATFormStructure;
import com.elladex.ui.views.kyc.KYCDocApproveView;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.callback.Callback2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton; it is also the status listener of the main connector, so that connector's connect,
 * disconnect and error events land in onConnect, onDisconnect and onConnectError below, while the
 * second connector gets its own anonymous listener in the constructor.
 */
public class AppManager implements ConnectorStatusListener {

    /**
     * Process-wide instance, built lazily or replaced by getInstance with shouldRecreate set;
     * hasDied reports whether it is still unset.
     */
    private static AppManager mInstance;

    /**
     * Main connector: the default target of sendConnectorRequest and the only connector that
     * subscriptions register handlers on.
     */
    private Connector mApiConnector;
    /**
     * Second connector: only the e-sign URL request and half of the heartbeat go here, but login,
     * autoLogin and logout update its authorization info together with the main one.
     */
    private Connector mFeApiConnector;

    /**
     * Shared cache taken from the application object; response handlers throughout the class write
     * into it before forwarding responses.
     */
    private DataManager mDataManager;
    /**
     * Called once the first connect has loaded site languages and client regulation, or at once by
     * getInstance when the instance already exists; replaced on every getInstance call, possibly
     * with null.
     */
    private ManagerReadyListener mReadyListener;

    /**
     * Handler and runnable pair that drops both connections when the app stays in the background;
     * see onAppInBackground and onAppReturnFromBackground.
     */
    private Handler mConnectivityHandler;
    private Runnable mConnectivityRunnable;

    /**
     * Starts as Disconnected, so every sendConnectorRequest answers with the timeout response
     * until onConnect sets Connected; Reconnecting does not block sends.
     */
    private ConnectivityState mConnectivityState = ConnectivityState.Disconnected;

    /**
     * One shared response object handed to every listener while Disconnected, so all such callers
     * receive the same instance with code "TIMEOUT".
     */
    private ConnectorResponse mDefaultTimeoutResponse;

    /**
     * Both connectors start connecting here. The main one reports back to this object, and its
     * later onConnect either runs first-time setup or re-authenticates, depending on
     * mConnectivityState.
     */
    private AppManager(final Context context, ManagerReadyListener listener) {
        mReadyListener = listener;
        mApiConnector = new Connector(context, EnvironmentManager.getOldGatewayInfo(context), this);
        // When the connector raises its token event, the stored email and password are replayed
        // through autoLogin with no caller listener.
        mApiConnector.setTokenListener(tokenContext -> autoLogin(tokenContext, null));
        mApiConnector.connect();

        // The second connector's status never touches mConnectivityState; a disconnect reconnects
        // it at once, and a connect needs no extra work.
        mFeApiConnector = new Connector(context, EnvironmentManager.getNewGatewayInfo(context), new ConnectorStatusListener() {
            @Override
            public void onConnect(Context context) {
                //NOTHING TO DO.
            }

            @Override
            public void onDisconnect() {
                reconnectFeapiConnector();
            }

            @Override
            public void onConnectError(Context context, String error) {
                // Errors while offline are left alone; the NetworkStatus handler below reconnects
                // both connectors once the device is online again.
                if (MiscUtils.isOnline(context)) {
                    Log.e("xxx socket err", (error == null ? "" : error));
                    reconnectFeapiConnector();
                }
            }
        });
        mFeApiConnector.setTokenListener(tokenContext -> autoLogin(tokenContext, null));
        mFeApiConnector.connect();

        // Read from the application object rather than DataManager.getInstance, which doAsset uses
        // instead.
        mDataManager = MiscUtils.getApp(context).getDataManager();

        // Both must be ready before any send or lifecycle callback, because sendConnectorRequest
        // returns mDefaultTimeoutResponse and onAppInBackground posts mConnectivityRunnable.
        initTimeoutMessage(context);
        initConnectivityTimer(context);

        // Network-change handler. Going online while Disconnected switches to Reconnecting and
        // reconnects both connectors; going offline always ends in Disconnected.
        MiscUtils.getApp(context).getNotificationsManager().on(NotificationsManager.NotificationType.NetworkStatus, type -> {
            boolean isOnline = MiscUtils.isOnline(context);
            if (isOnline) {
                // Only the Disconnected state triggers a reconnect, so repeated online
                // notifications while Connected or Reconnecting start no extra connects.
                if (mConnectivityState == ConnectivityState.Disconnected) {
                    Log.w("xxx", "xxxxxx need to reconnect");
                    mConnectivityState = ConnectivityState.Reconnecting;
                    // The connects run on a new thread instead of the thread that delivered the
                    // notification.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            reconnectApiConnector();
                            reconnectFeapiConnector();
                        }
                    }).start();
                }
            }
            // Resulting state: offline gives Disconnected, online while Reconnecting stays
            // Reconnecting, and any other online case gives Connected. Example: Disconnected and
            // then online first becomes Reconnecting above and keeps that value here until
            // onConnect sets Connected.
            mConnectivityState = !isOnline ? ConnectivityState.Disconnected : (mConnectivityState == ConnectivityState.Reconnecting ? ConnectivityState.Reconnecting : ConnectivityState.Connected);
        });
    }

    /**
     * Builds the canned timeout reply once per instance: a localized message, code "TIMEOUT" and
     * qualifier ClientInternalError, with no data.
     */
    private void initTimeoutMessage(Context context) {
        ConnectorError error = new ConnectorError();
        error.setMessage(MiscUtils.getApp(context).getResources().getString(R.string.mo_phone_connectivity_time_out));
        error.setCode("TIMEOUT");
        mDefaultTimeoutResponse = new ConnectorResponse();
        mDefaultTimeoutResponse.setError(error);
        mDefaultTimeoutResponse.setQualifier(ConnectorMessageTypeEnum.ClientInternalError);
    }

    /**
     * Same as the two-argument form with a null ready listener, so an existing instance gets its
     * listener cleared.
     */
    public static synchronized AppManager getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * Delegates with shouldRecreate false, so an existing instance is reused.
     */
    public static synchronized AppManager getInstance(Context context, ManagerReadyListener listener) {
        return getInstance(context, listener, false);
    }

    /**
     * A new instance reports readiness later, from onConnect. A reused instance takes the new
     * listener, calls overrideLocal on the main connector and fires onManagerReady at once. With
     * shouldRecreate the old instance is simply replaced in the field, and nothing here
     * disconnects its connectors.
     */
    public static synchronized AppManager getInstance(Context context, ManagerReadyListener listener, boolean shouldRecreate) {
        if (mInstance == null || shouldRecreate) {
            Log.w("xxx", "xx getInstance appManager xx");
            mInstance = new AppManager(context, listener);
        } else {
            mInstance.setListener(listener);
            mInstance.mApiConnector.overrideLocal();
            if (listener != null)
                listener.onManagerReady();
        }

        return mInstance;
    }

    /**
     * Disconnects only the main connector; the second connector and mConnectivityState are left as
     * they are.
     */
    public void reset() {
        mApiConnector.disconnect();
    }

    /**
     * Quotes are subscribed for everyone; account status, positions and system messages only for
     * users who are not guests. The system-message lock time comes from an integer resource.
     */
    private void subscribeToData(Context context, ConnectorCallListener listener) {
        subscribeForQuotes(context, listener);
        if (!MiscUtils.getApp(context).getStateManager().getIsGuest()) {
            subscribeForAccountStatus(context, listener);
            subscribeForPositions(listener);

            subscribeForSystemMessages(context.getResources().getInteger(R.integer.system_message_lock_time));
        }
    }

    /**
     * Returns the main connector's token; getToken below returns the same value.
     */
    public String getAuthorizationToken() {
        return mApiConnector.getToken();
    }

    /**
     * First-time users get the Register form and returning users the Login form; the decision
     * comes from StateManager.
     */
    public void doAuth(Context context, LoginDialogListener listener) {
        AuthenticationDialog.AuthenticationType type = MiscUtils.getApp(context).getStateManager().getFirstTimeUser(context) ? AuthenticationDialog.AuthenticationType.Register : AuthenticationDialog.AuthenticationType.Login;
        doAuth(context, listener, type);
    }

    /**
     * Shows the authentication dialog through DialogManager and passes on the caller's listener.
     */
    public void doAuth(Context context, LoginDialogListener listener, AuthenticationDialog.AuthenticationType authenticationType) {
        MiscUtils.getApp(context).getDialogManager().showAuthenticationDialog(context, authenticationType, listener);
    }

    /**
     * Demo accounts pass the KYC gate at once inside checkKYCStatus; real accounts must resolve to
     * ALLOWED under the non-strict trigger. Only then is the account type read again to choose the
     * real deposit flow or the demo dialog, and the demo path drops the amount.
     */
    public void doDeposit(final int amount, final Context context, final LoadingListener loadingListener) {
        checkKYCStatus(context, NotStrictRegulationTrigger.INSTANCE, loadingListener, new IKYCApprovedListener() {
            @Override
            public void onKYCApproved() {
                AccountType accountType = MiscUtils.getApp(context).getStateManager().getActiveAccountType(context);
                if (accountType == AccountType.Real) {
                    doDepositReal(amount, context, loadingListener);
                } else {
                    doDepositDemo(context, loadingListener);
                }
            }
        });
    }

    /**
     * Acts only for equity levels 0 to 2; any other level returns without touching the loading
     * panel. The panel is shown while recovery amounts load and hidden before the dialog opens or
     * when no amounts come back.
     */
    public void doEDA(final Context context, final LoadingListener loadingListener) {
        AccountStatus accountStatus = MiscUtils.getApp(context).getDataManager().getAccountStatus();
        final int equityLevel = accountStatus.getEquityLevel();

        if (equityLevel >= 0 && equityLevel <= 2) {
            if (loadingListener != null) {
                loadingListener.onSetLoadingPanelVisibility(true);
            }
            getEquityRecoveryAmounts(new ConnectorCallListener() {
                @Override
                public void onConnectorCallDone(ConnectorResponse response) {
                    EquityRecoveryAmountsResponseData responseData = (EquityRecoveryAmountsResponseData) response.getData();
                    if (responseData != null && responseData.getRecoveryAmounts() != null && responseData.getRecoveryAmounts().size() != 0) {
                        // Index 0 serves levels 0 and 1, index 1 serves level 2. Example: level 2
                        // with recovery amounts [100, 250] offers 250; level 0 with the same list
                        // offers 100.
                        int position = 0;
                        if (equityLevel == 2)
                            position = 1;
                        final int amount = responseData.getRecoveryAmounts().get(position);

                        if (loadingListener != null) {
                            loadingListener.onSetLoadingPanelVisibility(false);
                        }
                        MiscUtils.getApp(context).getDialogManager().showEDA(context, amount, new EDADialog.EDADialogListener() {
                            @Override
                            public void onDialogDismissed(Dialog dialog) {

                            }

                            @Override
                            public void onDepositNeeded(int onePercentEquity) {
                                // The deposit uses the recovery amount chosen above, not the value
                                // the dialog passes in.
                                doDeposit(amount, context, loadingListener);
                            }
                        });

                    } else if (loadingListener != null) {
                        loadingListener.onSetLoadingPanelVisibility(false);
                    }
                }
            });

        }
    }

    /**
     * Shows the trade-out dialog with the cached count of trade-out closed positions; its action
     * starts doDeposit with amount 0.
     */
    public void doTradeout(final Context context, FragmentManager fragmentManager, final LoadingListener loadingListener) {
        int positionsCount = MiscUtils.getApp(context).getDataManager().getTradeoutClosedPositionsCount();

        MiscUtils.getApp(context).getDialogManager().showTradeout(context, fragmentManager, positionsCount,
                () -> doDeposit(0, context, loadingListener));
    }

    /**
     * Turns the loading panel on first; doSwitchAccountNow or a dismissed warning turns it off
     * later. Only a real account with open positions or pending orders can see the practice
     * warning, and the cached or server preference decides whether it shows.
     */
    public void doSwitchAccount(final Context context, final LoadingListener loadingListener) {
        if (loadingListener != null) {
            loadingListener.onSetLoadingPanelVisibility(true);
        }

        final AccountType accountType = MiscUtils.getApp(context).getStateManager().getActiveAccountType(context);
        if (accountType.equals(AccountType.Real)) {
            DataManager dataManager = MiscUtils.getApp(context).getDataManager();
            int positions = dataManager.getOpenPositions().size();
            int orders = dataManager.getOrders().size();

            if (positions > 0 || orders > 0) {
                MiscUtils.getApp(context).getAppManager().getPreference("PracticeToggleWarningShown", new ConnectorCallListener() {
                    @Override
                    public void onConnectorCallDone(ConnectorResponse response) {
                        boolean shouldShowWarning = true;
                        PreferenceResponseData preferenceResponseData = (PreferenceResponseData) response.getData();

                        // No preference data, or a stored value of "0", keeps the warning; any
                        // other value skips it. Example: "1" switches at once, and a missing
                        // preference shows the warning. A null value with data present would throw
                        // here.
                        if (preferenceResponseData != null && !preferenceResponseData.getValue().equals("0")) {
                            shouldShowWarning = false;
                        }

                        if (shouldShowWarning) {
                            doSwitchAccountWarning(context, loadingListener);
                        } else {
                            doSwitchAccountNow(context, loadingListener);
                        }
                    }
                });
            } else {
                doSwitchAccountNow(context, loadingListener);
            }
        } else {
            doSwitchAccountNow(context, loadingListener);
        }
    }

    /**
     * Convenience form with value 0.0 and animation on.
     */
    public void doAsset(Context context, FragmentManager fm, int holderId, String symbol, PositionSource source, String uniqueId) {
        doAsset(context, fm, holderId, symbol, source, uniqueId, 0.0, true);
    }

    /**
     * Opens or replaces the single fragment tagged "Asset". Unknown symbols are ignored, except
     * for Signal sources, whose symbol is taken from the feed event further down.
     */
    public void doAsset(Context context, FragmentManager fm, int holderId, String symbol, final PositionSource source, String uniqueId, double value, boolean isAnimate) {
        final boolean noAsset = MiscUtils.getApp(context).getDataManager().getAssets().get(symbol) == null;
        if (noAsset && source != PositionSource.Signal) {
            return;
        }

        // Checked before the transaction starts, because a page already showing takes the
        // pop-and-replace branch and the exit-style animation.
        boolean isAlreadyShowing = fm.findFragmentByTag("Asset") != null;

        FragmentTransaction transaction = fm.beginTransaction();

        // The enter animation is used only when animation is requested and no asset page is
        // showing; every other case uses the exit animation.
        if (isAnimate && !isAlreadyShowing) {
            LayoutUtils.setTransactionHorizontalAnimation(transaction, context);
        } else {
            LayoutUtils.setTransactionHorizontalExitAnimation(transaction, context);
        }

        AssetFragment fragment;

        // For signals, uniqueId must refer to a TradingSignalFeedEvent in DataManager, and its
        // symbol replaces the symbol passed in.
        if (source == PositionSource.Signal) {
            TradingSignalFeedEvent sig = (TradingSignalFeedEvent) mDataManager.getEvent(uniqueId);
            symbol = sig.getSymbol();
        }

        fragment = AssetFragment.newInstance(symbol, source.toString(), uniqueId, value);

        // Records in analytics whether the final symbol resolved to a cached Asset; for signals
        // this is the first point where that is known.
        Asset mAsset = DataManager.getInstance(context).getAssets().get(symbol);
        FirebaseAnalyticsKt.track("asset_state", "AppManager:doAsset, mAsset == null: "
                + (mAsset == null));

        // The old page is popped synchronously while the page-animation-disabled flag is set, so
        // it leaves without its own animation before the replace in the still-uncommitted
        // transaction.
        if (isAlreadyShowing) {
            MiscUtils.getApp(context).getStateManager().setAssetPageAnimationDisabled(true);
            fm.popBackStackImmediate();
            MiscUtils.getApp(context).getStateManager().setAssetPageAnimationDisabled(false);
            transaction.replace(holderId, fragment, "Asset");
        } else {
            transaction.add(holderId, fragment, "Asset");
        }
        // Added to the back stack under "Asset", so Back removes the page.
        transaction.addToBackStack("Asset");
        transaction.commit();
    }

    /**
     * Opens at most one economic event page: if a fragment tagged "Economic" already exists, the
     * call does nothing.
     */
    public void doEventPage(Context context, FragmentManager fm, int holderId, String eventType, boolean isFeed) {
        boolean isAlreadyShowing = fm.findFragmentByTag("Economic") != null;
        if (isAlreadyShowing)
            return;

        FragmentTransaction transaction = fm.beginTransaction();
        LayoutUtils.setTransactionHorizontalAnimation(transaction, context);

        EconomicEventPageFragment fragment = EconomicEventPageFragment.newInstance(eventType, isFeed);

        transaction.add(holderId, fragment, "Economic");
        transaction.addToBackStack("Economic");
        transaction.commit();
    }

    /**
     * Payment methods are fetched first only when none are cached. Payment accounts are then
     * always fetched, and that reply picks the dialog. The loading panel goes off as soon as the
     * accounts reply arrives, whether it succeeded or not.
     */
    private void doDepositReal(final int amount, final Context context, final LoadingListener loadingListener) {
        final ConnectorCallListener getPaymentAccountsListener = new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                PaymentAccountsResponseData data = (PaymentAccountsResponseData) response.getData();
                if (loadingListener != null) {
                    loadingListener.onSetLoadingPanelVisibility(false);
                }

                // No reply data, or no credit-card accounts, opens the new-deposit dialog; at
                // least one stored card opens the existing-card dialog. Both dialogs get the same
                // amount.
                if (data == null || data.getCreditCardAccounts() == null || data.getCreditCardAccounts().size() == 0) {
                    MiscUtils.getApp(context).getDialogManager().showDepositNewDialog(context, amount);
                } else {
                    MiscUtils.getApp(context).getDialogManager().showMvpDepositExistingDialog(amount, context);
                }
            }
        };

        // Only chains into getPaymentAccounts; the payment methods themselves are stored by
        // getPaymentMethods' own handler.
        ConnectorCallListener getPaymentMethodsListener = new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                getPaymentAccounts(null, getPaymentAccountsListener);
            }
        };
        if (loadingListener != null) {
            loadingListener.onSetLoadingPanelVisibility(true);
        }
        if (MiscUtils.getApp(context).getDataManager().getPaymentMethods().size() > 0) {
            getPaymentAccounts(null, getPaymentAccountsListener);
        } else {
            getPaymentMethods(context, getPaymentMethodsListener);
        }
    }

    /**
     * Approving the demo deposit dialog shows the loading panel and starts doSwitchAccount;
     * dismissing it does nothing.
     */
    private void doDepositDemo(final Context context, final LoadingListener loadingListener) {
        MiscUtils.getApp(context).getDialogManager().showDepositDemoDialog(context, new DialogApprovedDismissedListener() {
            @Override
            public void onDialogApproved(Dialog dialog) {
                if (loadingListener != null) {
                    loadingListener.onSetLoadingPanelVisibility(true);
                }
                doSwitchAccount(context, loadingListener);
            }

            @Override
            public void onDialogDismissed(Dialog dialog) {

            }
        });
    }

    /**
     * Approving goes on with the switch, which hides the loading panel when it finishes;
     * dismissing only hides the panel, because no request is sent.
     */
    private void doSwitchAccountWarning(final Context context, final LoadingListener loadingListener) {
        MiscUtils.getApp(context).getDialogManager().showPracticeWarning(context, new DialogApprovedDismissedListener() {
            @Override
            public void onDialogApproved(Dialog dialog) {
                doSwitchAccountNow(context, loadingListener);
            }

            @Override
            public void onDialogDismissed(Dialog dialog) {
                if (loadingListener != null) {
                    loadingListener.onSetLoadingPanelVisibility(false);
                }
            }
        });
    }

    /**
     * The panel is hidden when the switch reply arrives, whether it succeeded or not; the outcome
     * itself is not passed on.
     */
    private void doSwitchAccountNow(Context context, final LoadingListener loadingListener) {
        switchAccount(context, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (loadingListener != null) {
                    loadingListener.onSetLoadingPanelVisibility(false);
                }
            }
        });
    }

    /**
     * Three requests run one after another: cashier configuration, payment accounts of every
     * method type, then the last transaction. The first two fill DataManager through their own
     * handlers, and only the last reply reaches the caller. An error at any step does not stop the
     * chain.
     */
    public void doOpenWithdrawFunds(final ConnectorCallListener connectorCallListener) {
        getCashierUserConfiguration(new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                AppManager.this.getPaymentAccounts(null, new ConnectorCallListener() {
                    @Override
                    public void onConnectorCallDone(ConnectorResponse response) {
                        AppManager.this.getLastTransaction(new ConnectorCallListener() {
                            @Override
                            public void onConnectorCallDone(ConnectorResponse response) {
                                connectorCallListener.onConnectorCallDone(response);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * EDA
     */

    public void getEquityRecoveryAmounts(ConnectorCallListener connectorCallListener) {
        // Plain pass-through; doEDA reads the recovery amounts from the reply.
        sendConnectorRequest(new GetEquityRecoveryAmountsRequest(), connectorCallListener);
    }

    /**
     * Trade-Out
     */

    public void getPositionsHistory(Date from, ConnectorCallListener connectorCallListener) {
        // Open-ended history: the end date is passed as null.
        getPositionsHistory(from, null, connectorCallListener);
    }

    public void getPositionsHistory(Date from, Date to, ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new GetPositionsHistoryRequest(from, to), connectorCallListener);
    }

    /**
     * A request for page 0 clears the cached closed positions first, so a new first page does not
     * mix with positions from an earlier listing; later page indexes keep the cache.
     */
    public void getPositionsHistory(Date from, Date to, int itemsPerPage, int pageIndex, ConnectorCallListener connectorCallListener) {
        if (pageIndex == 0) {
            mDataManager.clearClosedPositions();
        }
        sendConnectorRequest(new GetPositionsHistoryRequest(from, to, itemsPerPage, pageIndex), connectorCallListener);
    }

    /**
     * Requests
     */

    public void switchAccount(final Context context, final ConnectorCallListener connectorCallListener) {
        // Sends the device's Android id. On success the cached account data is cleared before
        // handleLogin runs with the demo-mode notice on and without a locale update; errors go
        // straight to the caller.
        sendConnectorRequest(new SwitchAccountRequest(MiscUtils.getApp(context).getStateManager().getAndroidId()), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() == null) {
                    mDataManager.clearAccountData();
                    handleLogin(context, response, true, false, connectorCallListener);
                } else {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Default form: eraseData is false.
     */
    public void subscribeForAccountStatus(final Context context, final ConnectorCallListener connectorCallListener) {
        subscribeForAccountStatus(context, connectorCallListener, false);
    }

    /**
     * Registers the update handler and the unsubscribe handler before sending the subscribe
     * request, so pushes that arrive right after subscribing are handled. Each handler is wrapped
     * together with the caller's listener.
     */
    public void subscribeForAccountStatus(final Context context, final ConnectorCallListener connectorCallListener, boolean eraseData) {
        SubscribeForAccountStatusRequest request = new SubscribeForAccountStatusRequest(eraseData);

        mApiConnector.registerSubscriber(ConnectorMessageTypeEnum.AccountStatusUpdateResponse, new ConnectorCallListenerWrapper(connectorCallListener, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                AccountStatusUpdateResponseData data = (AccountStatusUpdateResponseData) response.getData();
                // Every pushed account status update is loaded into DataManager before the
                // optional caller listener runs.
                mDataManager.loadAccountStatusUpdate(context, data);
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        }));

        mApiConnector.registerSubscriber(ConnectorMessageTypeEnum.AccountUnsubscribeResponse, new ConnectorCallListenerWrapper(connectorCallListener, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                // Resubscribes, with eraseData false, only when the unsubscribe reply carries an
                // error with a code other than METHOD_NOT_AVAILABLE_FOR_GUEST; a reply without an
                // error, or an error without a code, is ignored.
                if (response.getError() != null && response.getError().getCode() != null &&
                        (response.getError().getCode() == null || !response.getError().getCode().equals("METHOD_NOT_AVAILABLE_FOR_GUEST"))) {
                    subscribeForAccountStatus(context, connectorCallListener, false);
                }
            }
        }));

        // Sent directly on the main connector, so the connectivity gate in sendConnectorRequest
        // does not apply.
        mApiConnector.sendRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                // Only a reply with the AccountSubscribeResponse qualifier is loaded as the
                // initial snapshot, and then AccountStatusSnapShot is emitted. The caller's
                // listener is not called for this reply.
                if (response.getQualifier().equals(ConnectorMessageTypeEnum.AccountSubscribeResponse)) {
                    AccountStatusUpdateResponseData data = (AccountStatusUpdateResponseData) response.getData();
                    mDataManager.loadAccountStatusUpdate(context, data);
                    NotificationsManager.getInstance().emit(NotificationsManager.NotificationType.AccountStatusSnapShot);
                }
            }
        });
    }

    /**
     * The only request in this class sent to the second connector alone.
     */
    public void getESignUrl(ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new GetDocSignUrlRequest(), connectorCallListener, mFeApiConnector);
    }

    /**
     * Pass-through; the id selects the bonus challenge, as in skip and claim below.
     */
    public void extendBonusChallenge(ConnectorCallListener connectorCallListener, String id) {
        sendConnectorRequest(new ExtendBonusRequest(id), connectorCallListener);
    }

    public void skipBonusChallenge(ConnectorCallListener connectorCallListener, String id) {
        sendConnectorRequest(new SkipBonusRequest(id), connectorCallListener);
    }

    public void claimBonusChallenge(ConnectorCallListener connectorCallListener, String id) {
        sendConnectorRequest(new ClaimBonusRequest(id), connectorCallListener);
    }

    /**
     * Points
     */

    public void doCashbackTutorial(AppCompatActivity activity) {
        // Shown at most once per user GUID. The shown flag is stored before the dialog opens, so a
        // crash while showing it does not bring it back.
        String guid = mDataManager.getUser().getGUID();
        if (!MiscUtils.getApp(activity).getStateManager().isCashBackTutorialShown(activity, guid)) {
            MiscUtils.getApp(activity).getStateManager().setCashbackBonusTutorialShown(activity, guid);
            MiscUtils.getApp(activity).getDialogManager().showCashbackTutorial(activity, false, true);
        }
    }

    /**
     * Pass-through; the symbol and favorite flag go into the request.
     */
    public void setFavoriteAsset(String symbol, boolean isFavorite, ConnectorCallListener listener) {
        SetFavoriteAssetRequest request = new SetFavoriteAssetRequest(symbol, isFavorite);
        sendConnectorRequest(request, listener);
    }


    /**
     * Pass-through with the email to reset.
     */
    public void forgotPassword(String email, ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new ForgotPasswordRequest(email), connectorCallListener);
    }

    /**
     * Makes sure marketing cookies exist before they are copied into the login request. On success
     * it stores the credentials and sends auth events (registration when hasRegistered), then
     * hands over to handleLogin, which completes the caller's listener.
     */
    public void login(final Context context, final String email, final String password, final boolean hasRegistered, final boolean shouldUpdateLocale, final ConnectorCallListener connectorCallListener) {
        checkAppsFlyerData(context);
        sendConnectorRequest(new LoginRequest(email, password, mDataManager.getMarketingCookies(), MiscUtils.getApp(context).getStateManager().getAndroidId()), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() == null) {
                    LoginResponseData data = (LoginResponseData) response.getData();

                    updateStateManagerUserData(data.getUserInfo().getGUID(), context, email, password);
                    AppManager.this.sendAuthEvents(context, AuthProvider.Legacy, data.getUserInfo().getGUID(), data.getUserInfo().getUserName(), hasRegistered);

                    handleLogin(context, response, false, shouldUpdateLocale, connectorCallListener);
                } else {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });

    }

    /**
     * Replays the stored credentials. Unlike login, it does not go through handleLogin, so no
     * locale check and no initial app data load happen; it updates both connectors' auth, the
     * state flags, push identity, the cached user and tracker sign-in itself. Cashier
     * configuration, payment methods and personal info load without listeners, and the optional
     * caller hears the raw reply in every case.
     */
    public void autoLogin(final Context context, final ConnectorCallListener connectorCallListener) {
        final String email = MiscUtils.getApp(context).getStateManager().getLoginEmail(context);
        final String password = MiscUtils.getApp(context).getStateManager().getLoginPassword(context);
        checkAppsFlyerData(context);
        sendConnectorRequest(new LoginRequest(email, password, mDataManager.getMarketingCookies(), MiscUtils.getApp(context).getStateManager().getAndroidId()), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() == null) {
                    LoginResponseData data = (LoginResponseData) response.getData();

                    UserInfo userInfo = data.getUserInfo();

                    // Both connectors get the new GUID and token at once, so requests on either
                    // one carry the same identity.
                    mApiConnector.updateConnectorConfigAuthorizationInfo(userInfo.getGUID(), data.getToken());
                    mFeApiConnector.updateConnectorConfigAuthorizationInfo(userInfo.getGUID(), data.getToken());

                    StateManager stateManager = MiscUtils.getApp(context).getStateManager();

                    updateStateManagerUserData(userInfo.getGUID(), context, email, password);
                    stateManager.setIsGuest(false);
                    stateManager.setFirstTimeUser(context, false);

                    AppManager.this.sendAuthEvents(context, AuthProvider.Legacy, userInfo.getGUID(), userInfo.getUserName(), false);
                    MiscUtils.getApp(context).getPushManager().setUserId(userInfo.getUserId(), userInfo.getGUID(), userInfo.getUserName());

                    MiscUtils.getApp(context).getDataManager().setUser(userInfo);
                    getCashierUserConfiguration(null);
                    getPaymentMethods(context, null);
                    getPersonalInfo(context, null);

                    MiscUtils.getApp(context).getTracker().signIn(userInfo);
                }
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });

    }

    /**
     * The current token and Android id are sent. Only a successful logout clears stored login
     * data, crash and attribution user ids and the push identity, but both connectors' auth is
     * reset to empty strings either way. The listener is required.
     */
    public void logout(final Context context, final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new LogoutRequest(mApiConnector.getToken(), MiscUtils.getApp(context).getStateManager().getAndroidId()), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() == null) {
                    MiscUtils.getApp(context).getStateManager().clearLoginData(context);
                    MiscUtils.getApp(context).getStateManager().setLoginAuthProvider(context, null);

                    FirebaseCrashlytics.getInstance().setUserId("");
                    AppsFlyerLib.getInstance().setCustomerUserId("");

                    MiscUtils.getApp(context).getPushManager().setGuestUser();
                }

                mApiConnector.updateConnectorConfigAuthorizationInfo("", "");
                mFeApiConnector.updateConnectorConfigAuthorizationInfo("", "");

                connectorCallListener.onConnectorCallDone(response);

            }
        });
    }

    /**
     * Pass-through of the reset token, email and new password.
     */
    public void resetPassword(String token, String email, String password, ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new ResetPasswordRequest(token, email, password), connectorCallListener);
    }

    /**
     * Every reply, error or not, goes to handleLogin, which forwards errors to the caller; a
     * successful token login may adopt the user's locale.
     */
    public void tokenLogin(final Context context, String token, final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new TokenLoginRequest(token), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                handleLogin(context, response, false, true, connectorCallListener);
            }
        });
    }

    /**
     * Pass-through; the account and extras describe the payment source.
     */
    public void deposit(double amount, PaymentAccount account, DepositRequest.DepositRequestExtras extras, ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new DepositRequest(amount, account, extras), connectorCallListener);
    }

    /**
     * Pass-through with amount and method type.
     */
    public void withdraw(double amount, PaymentMethodType methodType, ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new WithdrawRequest(amount, methodType), connectorCallListener);
    }

    /**
     * Pass-through with no parameters.
     */
    public void cancelWithdrawal(ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new CancelWithdrawalRequest(), connectorCallListener);
    }

    /**
     * Caches the configuration whenever data came back; the listener may be null, as in autoLogin
     * and finishLogin.
     */
    public void getCashierUserConfiguration(final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new GetCashierUserConfigurationRequest(), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() != null) {
                    CashierUserConfigurationResponseData data = (CashierUserConfigurationResponseData) response.getData();
                    mDataManager.loadCashierUserConfiguration(data);
                }
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Pass-through used as the last step of doOpenWithdrawFunds.
     */
    public void getLastTransaction(ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new GetLastTransactionRequest(), connectorCallListener);
    }

    /**
     * A null method type is passed on as it is; doDepositReal and doOpenWithdrawFunds use null.
     * Accounts are cached only on success, and the listener is required because it is always
     * called.
     */
    public void getPaymentAccounts(PaymentMethodType methodType, final ConnectorCallListener connectorCallListener) {
        GetPaymentAccountsRequest request = new GetPaymentAccountsRequest(methodType);
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() == null) {
                    PaymentAccountsResponseData data = (PaymentAccountsResponseData) response.getData();
                    mDataManager.loadPaymentAccounts(data);
                }
                connectorCallListener.onConnectorCallDone(response);
            }
        });
    }

    /**
     * The request needs the cached user's country code, so a user must be loaded first. The reply
     * data goes to DataManager whatever it holds, then to the optional listener.
     */
    public void getPaymentMethods(final Context context, final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new GetPaymentMethodsRequest(mDataManager.getUser().getCountryCode()), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                PaymentMethodsResponseData data = (PaymentMethodsResponseData) response.getData();
                mDataManager.loadPaymentMethods(context, data);
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Registers the update handler, removes any handler for the transaction unsubscribe reply,
     * then sends the subscribe request without a reply callback. The send goes directly on the
     * main connector, so the connectivity gate does not apply.
     */
    public void subscribeForTransactions(final ConnectorCallListener connectorCallListener) {
        mApiConnector.registerSubscriber(ConnectorMessageTypeEnum.TransactionUpdateResponse, new ConnectorCallListenerWrapper(connectorCallListener, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        }));
        mApiConnector.unsubscribeFrom(ConnectorMessageTypeEnum.TransactionUnsubscribeResponse);
        mApiConnector.sendRequest(new SubscribeForTransactions());
    }

    /**
     * Sent directly with no reply callback; the update handler registered by
     * subscribeForTransactions stays in place.
     */
    public void unSubscribeForTransactions() {
        mApiConnector.sendRequest(new UnSubscribeForTransactions());
    }

    /**
     * Demo accounts are approved at once without reading any KYC info. For real accounts, the
     * resolver maps the trigger and the user's KYC info to one outcome. Only ALLOWED calls the
     * approval listener; every other outcome leads to a screen or dialog instead.
     */
    public void checkKYCStatus(final Context context, KYCTrigger trigger, final LoadingListener loadingListener, final IKYCApprovedListener kycApprovedListener) {
        boolean isADemoAccount = MiscUtils.getApp(context).getStateManager().getActiveAccountType(context) == AccountType.Demo;
        if (isADemoAccount) {
            if (kycApprovedListener != null) {
                kycApprovedListener.onKYCApproved();
            }
            return;
        }
        KYCUserInfo kycUserInfo = mDataManager.getUser().getKYCInfo();
        KYCResult result = KYCResolverKt.checkKYCStatus(trigger, kycUserInfo);

        switch (result) {
            case ALLOWED:
                if (kycApprovedListener != null) {
                    kycApprovedListener.onKYCApproved();
                }
                break;
            case MISSING_DOCUMENTS:
                // Hiding the loading panel is left to getUserKYCDocuments once documents arrive.
                getUserKYCDocuments(context, loadingListener, false);
                break;
            case AT_TEST:
                // The questionnaire flow handles the loading panel itself.
                showAppropriatenessTest(context, loadingListener);
                break;
            case KNOWLEDGE_TEST:
                if (loadingListener != null) {
                    loadingListener.onSetLoadingPanelVisibility(false);
                }
                // The knowledge-test URL comes from DataManager and opens with an empty title.
                String url = mDataManager.getKnowledgeTestUrl(context);
                MiscUtils.getApp(context).getDialogManager().showOpenUrl(context, "", url);
                break;
            case NOT_ALLOWED:
                if (loadingListener != null) {
                    loadingListener.onSetLoadingPanelVisibility(false);
                }
                // Shows the reason stored in the user's KYC info.
                MiscUtils.getApp(context).getDialogManager().showRestrictedDialog(context, kycUserInfo.getReason());
                break;
        }
    }

    /**
     * Does nothing when the KYC feature is off, and then the loading panel is left as it is.
     * Otherwise it caches the documents, fetches KYC lookups once if they are missing, and opens
     * the upload screen only if the user has KYC info.
     */
    public void getUserKYCDocuments(final Context context, final LoadingListener loadingListener, final boolean shouldShowError) {
        if (!MiscUtils.getApp(context).getFeaturesManager().getKYCEnable(context)) {
            return;
        }

        sendConnectorRequest(new GetUserDocumentsRequest(), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() != null) {
                    UserDocumentsResponseData userDocumentsResponseData = (UserDocumentsResponseData) response.getData();
                    mDataManager.setUserKYCDocuments(userDocumentsResponseData);
                    if (mDataManager.getUserKYCLookups() == null) {
                        getKYCLookups(context, new IKYCApprovedListener() {
                            @Override
                            public void onKYCApproved() {
                                if (loadingListener != null) {
                                    loadingListener.onSetLoadingPanelVisibility(false);
                                }
                                if (mDataManager.getUser().getKYCInfo() != null) {
                                    MiscUtils.getApp(context).getDialogManager().showUploadDocumentsActivity(context);
                                }
                            }
                        });
                    } else {
                        if (loadingListener != null) {
                            loadingListener.onSetLoadingPanelVisibility(false);
                        }
                        if (mDataManager.getUser().getKYCInfo() != null) {
                            MiscUtils.getApp(context).getDialogManager().showUploadDocumentsActivity(context);
                        }
                    }
                } else {
                    if (loadingListener != null) {
                        loadingListener.onSetLoadingPanelVisibility(false);
                    }
                    // The retry dialog calls this method again with the same arguments; casting to
                    // Activity requires an Activity context whenever shouldShowError is true.
                    if (shouldShowError) {
                        MiscUtils.getApp(context).getDialogManager().showErrorDialog((Activity) context,
                                () -> getUserKYCDocuments(context, loadingListener, shouldShowError));
                    }
                }
            }
        });
    }

    /**
     * Uploads the captured image to the document's back or front upload URL, which is picked by
     * the camera state. The reply is parsed with the same Gson adapters used for connector
     * replies. The HTTP task bypasses both connectors and the connectivity gate.
     */
    public void postKYCImage(Context context, KYCDocApproveView approveView, KYCExistingDocument document, String selectedTitle, final ConnectorCallListener connectorCallListener) {
        String DOMAIN = approveView.getState() == CameraState.BACK ? approveView.getDoc().getBackUploadUrl() : approveView.getDoc().getUploadUrl();

        // Only spaces are escaped. Example: "doc upload" becomes "doc%20upload".
        String uri = DOMAIN.replaceAll(" ", "%20");
        // Identification and residency-proof uploads add a type query taken from the reverse
        // lookup map for the selected title, so KYC lookups must be loaded before these classes
        // are uploaded.
        if (document.getDocumentClass() == KYCDocument.DocumentClass.Identification || document.getDocumentClass() == KYCDocument.DocumentClass.ResidencyProof) {
            Map<String, String> mapTypes = document.getDocumentClass() == KYCDocument.DocumentClass.Identification ? mDataManager.getUserKYCLookups().getReverseIdentityTypes() : mDataManager.getUserKYCLookups().getReverseResidencyTypes();
            uri = uri + "?type=" + mapTypes.get(selectedTitle);
        }
        PostImageTask task = new PostImageTask(uri, approveView.getImage(), result -> {
            GsonBuilder builder;
            Gson gson;
            ConnectorResponse response = null;

            builder = new GsonBuilder();
            builder.registerTypeAdapter(ConnectorResponse.class, new ConnectorTypeAdapter());
            builder.registerTypeAdapter(Date.class, new CustomDateTypeAdapter());
            gson = builder.create();
            response = gson.fromJson(result, ConnectorResponse.class);
            // Documents are updated only when parsing gave data; the listener still receives the
            // parsed response, which may be null.
            if (response != null && response.getData() != null) {
                KYCUploadDocumentResponseData responseData = (KYCUploadDocumentResponseData) response.getData();
                mDataManager.updateKYCDocuments(responseData);
            }
            connectorCallListener.onConnectorCallDone(response);
        });
        task.execute();
    }

    /**
     * Same space escaping as the upload, then an asynchronous download that reports to the
     * listener.
     */
    public void loadKYCImage(String url, DownloadImageTask.DownloadImageTaskListener listener) {
        String uri = url.replaceAll(" ", "%20");

        new DownloadImageTask(listener).execute(uri);
    }

    /**
     * Missing lookup data falls back to DataManager's backup lookups. The listener is called after
     * either path, so it means the lookups are ready, not that KYC is approved.
     */
    public void getKYCLookups(final Context context, final IKYCApprovedListener kycApprovedListener) {
        sendConnectorRequest(new GetKYCLookupsRequest(), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() != null) {
                    KYCLookupsResponseData responseData = (KYCLookupsResponseData) response.getData();
                    mDataManager.setUserKYCLookups(responseData);
                } else {
                    mDataManager.setUserKYCLookupsBackup(context);
                }
                if (kycApprovedListener != null) {
                    kycApprovedListener.onKYCApproved();
                }
            }
        });
    }

    /**
     * Forwards the answers and calls back only when a listener is given.
     */
    public void setUserQuestionnaire(Map<ATField, List<String>> userAnswersString, final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new SetUserQuestionnaireRequest(userAnswersString), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * US values are removed from the nationality and country answers before the answers are
     * cached, together with the level, the personal-info lock flag and max-leverage eligibility.
     * The listener is required.
     */
    public void getUserQuestionnaire(final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new GetUserQuestionnaireRequest(), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() != null) {
                    ATUserQuestionnaireResponseData responseData = (ATUserQuestionnaireResponseData) response.getData();
                    ATFormStructure.removeUsValues(responseData.getUserAnswers(), ATField.NATIONALITY);
                    ATFormStructure.removeUsValues(responseData.getUserAnswers(), ATField.COUNTRY);
                    mDataManager.setUserQuestionnaireAnswers(responseData.getUserAnswers());
                    mDataManager.setUserQuestionnaireLevel(responseData.getUserLevel());
                    mDataManager.setIsPersonalInfoLocked(responseData.isPersonalInfoLocked());
                    mDataManager.setIsMaxLeverageEligible(responseData.isMaxLeverageEligible());
                }
                connectorCallListener.onConnectorCallDone(response);
            }
        });
    }

    /**
     * Stores the form, then chains into getUserQuestionnaire, so the caller's listener runs only
     * after both form and answers are cached, and it receives the answers reply.
     */
    private void getQuestionnaireForm(final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new GetQuestionnaireFormRequest(), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                ATQuestionnaireFormResponseData responseData = (ATQuestionnaireFormResponseData) response.getData();
                mDataManager.setATQuestionnaire(responseData);
                getUserQuestionnaire(connectorCallListener);
            }
        });
    }

    /**
     * Pass-through; onConnect uses it to load the site languages.
     */
    public void getSiteLanguages(final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new GetSiteLanguagesRequest(), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Default form: eraseData is false.
     */
    public void subscribeForQuotes(final Context context, final ConnectorCallListener connectorCallListener) {
        subscribeForQuotes(context, connectorCallListener, false);
    }

    /**
     * Three handlers are registered before the request: the subscribe reply and pushed updates go
     * into the quote cache, and unsubscribe errors resubscribe. The caller's listener is only
     * passed into the wrappers; none of these handlers call it.
     */
    public void subscribeForQuotes(final Context context, final ConnectorCallListener connectorCallListener, boolean eraseData) {
        SubscribeForQuotesRequest request = new SubscribeForQuotesRequest(eraseData);
        mApiConnector.registerSubscriber(ConnectorMessageTypeEnum.QuoteSubscribeResponse, new ConnectorCallListenerWrapper(connectorCallListener, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                QuoteUpdateResponseData data = (QuoteUpdateResponseData) response.getData();
                mDataManager.loadQuotesRegisterResponse(context, data);
            }
        }));

        mApiConnector.registerSubscriber(ConnectorMessageTypeEnum.QuoteUpdateResponse, new ConnectorCallListenerWrapper(connectorCallListener, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                QuoteUpdateResponseData data = (QuoteUpdateResponseData) response.getData();
                mDataManager.loadQuotesUpdate(context, data);
            }
        }));

        mApiConnector.registerSubscriber(ConnectorMessageTypeEnum.QuoteUnsubscribeResponse, new ConnectorCallListenerWrapper(connectorCallListener, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                // Resubscribes with eraseData false unless the error code is
                // METHOD_NOT_AVAILABLE_FOR_GUEST; errors without a code are ignored.
                if (response.getError() != null && response.getError().getCode() != null &&
                        (response.getError().getCode() == null || !response.getError().getCode().equals("METHOD_NOT_AVAILABLE_FOR_GUEST"))) {
                    subscribeForQuotes(context, connectorCallListener);
                }
            }
        }));

        // Sent directly on the main connector, bypassing the connectivity gate.
        mApiConnector.sendRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getQualifier().equals(ConnectorMessageTypeEnum.QuoteSubscribeResponse)) {
                    QuoteUpdateResponseData data = (QuoteUpdateResponseData) response.getData();
                    if (data != null) {
                        mDataManager.loadQuotesRegisterResponse(context, data);
                        // QuotesSnapshot is emitted only when the snapshot lists at least one
                        // asset; an empty snapshot is still loaded but not announced.
                        if (data.getAssets() != null && !data.getAssets().isEmpty()) {
                            NotificationsManager.getInstance().emit(NotificationsManager.NotificationType.QuotesSnapshot);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the listener from the main connector's subscribers, the same listener that was
     * wrapped at subscribe time.
     */
    public void unsubscribe(ConnectorCallListener connectorCallListener) {
        mApiConnector.unsubscribeListener(connectorCallListener);
    }

    /**
     * Sent directly on the main connector, so the connectivity gate does not apply; the last
     * request argument is passed as null.
     */
    public void getHistoricalData(String assetId, int limit, String period, ConnectorCallListener connectorCallListener) {
        GetHistoricalDataRequest request = new GetHistoricalDataRequest(assetId, period, limit, null);
        mApiConnector.sendRequest(request, connectorCallListener);
    }

    /**
     * Unlike the other subscriptions, the subscribe request goes through the gated send path. One
     * shared handler caches feed events and forwards them, and it serves both pushed updates and
     * the subscribe reply.
     */
    public void subscribeForEvents(short eventsFlag, final ConnectorCallListener events) {
        SubscribeForEventsRequest request = new SubscribeForEventsRequest(eventsFlag);

        ConnectorCallListener eventsListener = new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                FeedEventsUpdateResponseData data = (FeedEventsUpdateResponseData) response.getData();

                // A reply without data is logged and dropped here, so the caller does not hear
                // about it through this handler.
                if (data == null) {
                    Log.w("XXX", "Got invalid events list");
                    return;
                }

                mDataManager.loadFeedEventsUpdate(data);
                if (events != null) {
                    events.onConnectorCallDone(response);
                }
            }
        };

        mApiConnector.registerSubscriber(ConnectorMessageTypeEnum.MarketInfoEventsUpdateResponse,
                new ConnectorCallListenerWrapper(eventsListener, eventsListener));

        mApiConnector.registerSubscriber(ConnectorMessageTypeEnum.EventsSubscribeResponse,
                new ConnectorCallListenerWrapper(eventsListener, eventsListener));

        // The shared handler runs first; when the reply has no data, which the shared handler
        // drops, the caller is told directly, so the caller always hears about the initial result.
        // Example: a refused subscription with an error and no data reaches the caller only
        // through this branch.
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                eventsListener.onConnectorCallDone(response);
                if (events != null && response.getData() == null) {
                    events.onConnectorCallDone(response);
                }
            }
        });

        // Registered after the send, so an unsubscribe reply that arrives before this point is not
        // handled. Matching errors resubscribe with the same flag and listener.
        mApiConnector.registerSubscriber(ConnectorMessageTypeEnum.MarketInfoEventsUnsubscribeResponse,
                new ConnectorCallListenerWrapper(events, new ConnectorCallListener() {
                    @Override
                    public void onConnectorCallDone(ConnectorResponse response) {
                        if (response.getError() != null && response.getError().getCode() != null &&
                                !response.getError().getCode().equals("METHOD_NOT_AVAILABLE_FOR_GUEST")) {
                            subscribeForEvents(eventsFlag, events);
                        }
                    }
                }));
    }

    /**
     * A found event is stored as the deep-link event. When data came back without an event, the
     * reply is replaced by a new one that carries an empty error, so the caller sees a failure.
     * Replies without data pass through unchanged.
     */
    public void getEconomicEvent(String id, final ConnectorCallListener deepLinkEvent) {
        sendConnectorRequest(new GetEconomicEventRequest(id), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() != null) {
                    MarketInfoEventResponseData data = (MarketInfoEventResponseData) response.getData();
                    if (data.getEvent() != null) {
                        mDataManager.setDeepLinkEvent(data.getEvent());
                    } else {
                        response = new ConnectorResponse();
                        ConnectorError error = new ConnectorError();
                        response.setError(error);
                    }
                }

                if (deepLinkEvent != null) {
                    deepLinkEvent.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Market orders are reported as PositionOpened and every other order type as OrderOpened, with
     * the position source and the related id.
     */
    private void sendPositionOpenedReportClientEvent(String id, PositionSource positionSource, String withRespectTo, OrderType orderType) {
        ClientEventType clientEventType = orderType == OrderType.Market ? ClientEventType.PositionOpened : ClientEventType.OrderOpened;
        trackClientEvent(new ReportClientEventRequest(clientEventType, id, positionSource, withRespectTo));
    }

    /**
     * Reports that a push was opened, with its extra info and the hardware id.
     */
    public void sendPushOpenedReportClientEvent(JsonObject additionalInfo, final String hardwareId) {
        trackClientEvent(new ReportClientEventRequest(ClientEventType.PushOpened, additionalInfo, hardwareId));
    }

    /**
     * Reports app loading time for the given phase and connection.
     */
    public void sendAppLoadingReportClientEvent(AppLoadingTrackType type, double time, Connection connection) {
        trackClientEvent(new ReportClientEventRequest(ClientEventType.AppLoading, type, time, connection));
    }

    /**
     * Reports the rate-us action and answer.
     */
    public void sendRateUsReportClientEvent(String act, String answer) {
        trackClientEvent(new ReportClientEventRequest(ClientEventType.RateUsAnswer, act, answer));
    }

    /**
     * Fire and forget: callers get no reply, and errors are only logged.
     */
    private void trackClientEvent(ReportClientEventRequest request) {
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() != null) {
                    Log.w("xxx", "ReportClientEventResponse error : " + response.getError().getMessage());
                }
            }
        });
    }

    /**
     * Fills in the stored login email from the lead info for the given token. There is no
     * callback, and a reply without data is ignored.
     */
    public void getUserByToken(final Context context, String userToken) {
        sendConnectorRequest(new GetRegistrationLeadInfoRequest(userToken), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() == null) {
                    return;
                }

                RegistrationLeadInfoResponseData data = (RegistrationLeadInfoResponseData) response.getData();
                StateManager stateManager = MiscUtils.getApp(context).getStateManager();
                stateManager.setLoginEmail(context, data.getEmail());
            }
        });
    }

    /**
     * Makes sure marketing cookies exist before they are copied into the request, as the login and
     * registration paths do.
     */
    public void getEmailRegistrationInfo(final Context context, String email, MarketingInfo marketingInfo, boolean isValidationMode, final ConnectorCallListener connectorCallListener) {
        checkAppsFlyerData(context);
        sendConnectorRequest(new GetEmailRegistrationInfoRequest(email, marketingInfo, mDataManager.getMarketingCookies(), isValidationMode), connectorCallListener);
    }

    /**
     * Short registration from mobile. On success only the tracker sign-up is recorded; no login
     * follows here, and the optional listener receives the raw reply.
     */
    public void register(final Context context, String email, String password, String firstName, String lastName, final ConnectorCallListener connectorCallListener) {
        MarketingInfo marketingInfo = new MarketingInfo(FormType.Short, RegistrationSource.Mobile);
        checkAppsFlyerData(context);
        sendConnectorRequest(new RegisterUserRequest(RegistrationType.Short, email, password,
                firstName, lastName,
                mDataManager.getMarketingCookies(),
                MiscUtils.getApp(context).getStateManager().getAndroidId(),
                marketingInfo), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() == null) {
                    RegisterResponseData data = (RegisterResponseData) response.getData();
                    MiscUtils.getApp(context).getTracker().signUp(data.getUserId());
                }
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Uses the ShortPhone form with the promo code and sends the telephone number, while the
     * registration type stays Short; otherwise the same as register.
     */
    public void registerExtended(final Context context, String email, String password, String firstName, String lastName, String telephone, String promoCode, final ConnectorCallListener connectorCallListener) {
        MarketingInfo marketingInfo = new MarketingInfo(FormType.ShortPhone, RegistrationSource.Mobile, promoCode);
        checkAppsFlyerData(context);
        sendConnectorRequest(new RegisterUserRequest(RegistrationType.Short, email, password,
                firstName, lastName,
                mDataManager.getMarketingCookies(),
                MiscUtils.getApp(context).getStateManager().getAndroidId(),
                marketingInfo, telephone), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() == null) {
                    RegisterResponseData data = (RegisterResponseData) response.getData();
                    MiscUtils.getApp(context).getTracker().signUp(data.getUserId());
                }
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Starts phone validation; sendCodeValidation completes it with the returned verification id
     * and code.
     */
    public void sendPhoneValidation(String phone, ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new ValidatePhoneRequest(phone), connectorCallListener);
    }

    /**
     * Pass-through; the server reply says whether the promo code is valid.
     */
    public void sendPromoCodeValidation(String promoCode, ConnectorCallListener listener) {
        sendConnectorRequest(new ValidatePromoCodeRequest(promoCode), listener);
    }

    /**
     * Confirms the code sent for the given verification id.
     */
    public void sendCodeValidation(String verificationId, String code, ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new ConfirmPhoneValidationRequest(verificationId, code), connectorCallListener);
    }

    /**
     * On success the new credentials are stored, a login auth event is sent, and handleLogin runs
     * without a locale update. The listener is required on the error path.
     */
    public void convertToReal(final Context context, RegistrationType registrationType, final String login, final String password, String telephone, String hwId, final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new ConvertToRealRequest(registrationType, login, password, telephone, hwId), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() == null) {
                    LoginResponseData data = (LoginResponseData) response.getData();

                    updateStateManagerUserData(data.getUserInfo().getGUID(), context, login, password);
                    AppManager.this.sendAuthEvents(context, AuthProvider.Legacy, data.getUserInfo().getGUID(), data.getUserInfo().getUserName(), false);

                    handleLogin(context, response, false, false, connectorCallListener);
                } else {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }


    /**
     * Stores regulation type and country, then starts a second request for the regulator name
     * without waiting for it. The caller's listener runs after the first reply, so the regulator
     * name may still be missing when readiness is reported.
     */
    public void getClientRegulation(final Context context, final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new GetClientRegulation(), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() != null) {
                    ClientInfoResponseData data = (ClientInfoResponseData) response.getData();
                    mDataManager.setClientRegulationAndCountry(data.getRegulationType(), data.getCountryCode());

                    sendConnectorRequest(new GetCommonDataRequest("www", "regulationsList"), new ConnectorCallListener() {
                        @Override
                        public void onConnectorCallDone(ConnectorResponse response) {
                            if (response.getData() != null) {
                                GetCommonDataResponseData commondata = (GetCommonDataResponseData) response.getData();
                                // The name is stored only when both parts are non-empty, and the
                                // parts are joined with no separator. Example: "A" and "B" give
                                // "AB".
                                if (!commondata.getRegulatedBy().isEmpty() && !commondata.getTitle().isEmpty()) {
                                    MiscUtils.getApp(context).getSettingsUtils().saveRegulatorName(commondata.getRegulatedBy() + commondata.getTitle());
                                }
                            }
                        }
                    });
                }
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * On success the app data is loaded, then quote and account streams are subscribed, and feed
     * events too when the feed feature is on, with the configured event-type flag. On failure
     * nothing is subscribed. The listener runs last either way.
     */
    public void getInitialAppData(final Context context, final ConnectorCallListener connectorCallListener) {
        Log.w("xxx", "xx get init app data xx");
        sendConnectorRequest(new GetInitialAppDataRequest(), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() != null) {
                    mDataManager.loadAppData(context, (InitialAppResponseData) response.getData());

                    subscribeToData(context, null);

                    if (MiscUtils.getApp(context).getFeaturesManager().getFeed(context)) {
                        int feedEventTypeFlag = MiscUtils.getApp(context).getFeaturesManager().getFeedEventsType(context);
                        subscribeForEvents((short) feedEventTypeFlag, null);
                    }
                }

                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Sends key, path and value without touching the local preference cache.
     */
    public void setPreference(String key, String path, String value, ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new SetPreferenceRequest(key, path, value), connectorCallListener);
    }

    /**
     * Goes straight to the server with a request built from the key alone; it neither reads nor
     * writes the local cache.
     */
    public void getPreference(String key, String path, ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new GetPreferenceRequest(key), connectorCallListener);
    }

    /**
     * The local cache is updated only after the server accepts the value, so a failed save leaves
     * the old cached value in place.
     */
    public void setPreference(final String key, final String val, final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new SetPreferenceRequest(key, val), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() == null) {
                    mDataManager.setPreference(key, val);
                }
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * A cached value is answered synchronously with a response made here that has data and no
     * error, before the method returns. Otherwise the server value is fetched and cached. The
     * listener is required on both paths.
     */
    public void getPreference(String key, final ConnectorCallListener connectorCallListener) {
        String localValue = mDataManager.getPreference(key);
        if (localValue != null) {
            ConnectorResponse response = new ConnectorResponse();
            response.setData(new PreferenceResponseData(key, localValue));

            connectorCallListener.onConnectorCallDone(response);
        } else {
            sendConnectorRequest(new GetPreferenceRequest(key), new ConnectorCallListener() {
                @Override
                public void onConnectorCallDone(ConnectorResponse response) {
                    if (response.getData() != null) {
                        PreferenceResponseData preferenceResponseData = (PreferenceResponseData) response.getData();
                        mDataManager.setPreference(preferenceResponseData.getKey(), preferenceResponseData.getValue());
                    }
                    connectorCallListener.onConnectorCallDone(response);
                }
            });
        }
    }

    /**
     * Caches the settings when present; the listener is optional.
     */
    public void getAppSettings(final Context context, final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new GetAppSettingsRequest(), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                AppSettingsResponseData responseData = (AppSettingsResponseData) response.getData();

                if (responseData != null) {
                    mDataManager.setAppSettingsData(context, responseData);
                }

                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Splits the reply for the typed listener: data with a null error, or a null result with the
     * reply's error, which may itself be null.
     */
    public void getAssetTradingCentralInfo(final String assetId, final String lang, final ConnectorCallListenerTyped<AssetTradingCentralInfoResponseData> connectorCallListener) {
        sendConnectorRequest(new GetAssetTradingCentralInfoRequest(assetId, lang), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() != null) {
                    connectorCallListener.onConnectorCallDone((AssetTradingCentralInfoResponseData) response.getData(), null);
                } else {
                    connectorCallListener.onConnectorCallDone(null, response.getError());
                }
            }
        });
    }

    /**
     * Same split between data and error as getAssetTradingCentralInfo.
     */
    public void getAssetTradingCentralUrl(final String assetId, final ConnectorCallListenerTyped<AssetTradingCentralUrlResponseData> connectorCallListener) {
        sendConnectorRequest(new GetAssetTradingCentralUrlRequest(assetId), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() != null) {
                    connectorCallListener.onConnectorCallDone((AssetTradingCentralUrlResponseData) response.getData(), null);

                } else {
                    connectorCallListener.onConnectorCallDone(null, response.getError());
                }
            }
        });
    }

    /**
     * The message type's local state changes before the request is sent. The lock is applied after
     * any reply, success or not, with the given interval in seconds.
     */
    public void flagSystemMessageAsRead(final SystemMessageType systemMessageType, String messageId, boolean isAccepted, final int messageLockIntervalSeconds, final ConnectorCallListener connectorCallListener) {
        mDataManager.changeSystemMessageTypeState(systemMessageType);
        sendConnectorRequest(new FlagSystemMessageAsReadRequest(systemMessageType, messageId, isAccepted), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                mDataManager.flagSystemMessageWithLock(messageLockIntervalSeconds, systemMessageType, messageId);
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Sent directly on the main connector, so the connectivity gate does not apply. With
     * isListener true, replies are neither stored nor passed on; otherwise messages are stored and
     * the listener runs, and a reply without data reaches it unstored.
     */
    public void getSystemMessage(SystemMessageType messageId, final boolean isListener, final ConnectorCallListener connectorCallListener) {
        getSystemMessageRequest request = new getSystemMessageRequest(messageId, isListener);
        mApiConnector.sendRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                SystemMessagesResponseData data = (SystemMessagesResponseData) response.getData();

                if (data == null) {
                    if (connectorCallListener != null && !isListener) {
                        connectorCallListener.onConnectorCallDone(response);
                    }
                    return;
                }

                if (!isListener) {
                    mDataManager.putSystemMessage(data.getMessages());
                }

                if (connectorCallListener != null && !isListener) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Reduces the reply to its first message, or to an error: an empty list gives a made-up "UNK"
     * error, and a reply without data gives the reply's own error. With isListener true, the
     * callback never fires.
     */
    public void getSingleSystemMessage(SystemMessageType messageId, final boolean isListener, final Callback2<SystemMessage, ConnectorError> callback) {
        getSystemMessage(messageId, isListener, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() != null) {
                    SystemMessagesResponseData data = (SystemMessagesResponseData) response.getData();
                    ArrayList<SystemMessage> messages = data.getMessages();
                    if (messages.isEmpty()) {
                        callback.invoke(null, new ConnectorError("UNK", "No messages received"));
                    } else {
                        callback.invoke(messages.get(0), null);
                    }
                } else {
                    callback.invoke(null, response.getError());
                }
            }
        });
    }

    /**
     * Registers the push handler and the unsubscribe handler, then sends the subscribe request
     * directly with no reply callback and no connectivity gate. Both wrappers hold a null caller
     * listener.
     */
    public void subscribeForSystemMessages(final int messageLockIntervalSeconds) {
        SubscribeForSystemMessagesRequest request = new SubscribeForSystemMessagesRequest();

        mApiConnector.registerSubscriber(ConnectorMessageTypeEnum.SystemMessageUpdateResponse, new ConnectorCallListenerWrapper(null, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                SystemMessagesResponseData data = (SystemMessagesResponseData) response.getData();

                if (data == null) {
                    return;
                }

                // Holiday-event messages are flagged as read and accepted as soon as they are
                // pushed; every pushed message, including these, is then loaded with the lock.
                if (!data.getMessages().isEmpty()) {
                    for (SystemMessage message : data.getMessages()) {
                        if (message.getType().equals(SystemMessageType.HolidayEvent)) {
                            flagSystemMessageAsRead(message.getType(), message.getId(), true, messageLockIntervalSeconds, null);
                        }
                    }
                }

                mDataManager.loadSystemMessagesUpdateWithLock(data.getMessages());
            }
        }));

        mApiConnector.registerSubscriber(ConnectorMessageTypeEnum.SystemMessagesUnsubscribeResponse, new ConnectorCallListenerWrapper(null, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                // Errors with a code other than METHOD_NOT_AVAILABLE_FOR_GUEST resubscribe with
                // the same lock interval.
                if (response.getError() != null && response.getError().getCode() != null &&
                        (response.getError().getCode() == null || !response.getError().getCode().equals("METHOD_NOT_AVAILABLE_FOR_GUEST"))) {
                    subscribeForSystemMessages(messageLockIntervalSeconds);
                }
            }
        }));

        mApiConnector.sendRequest(request);
    }

    /**
     * Sends OS name, OS version and app version; what to do with the reply is left to the caller.
     */
    public void checkIfNeedForceUpdate(Context context, ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new CheckAppVersionRequest(MiscUtils.getOsName(context), MiscUtils.getOsVersion(), MiscUtils.getAppVersion()), connectorCallListener);
    }

    /**
     * Fetches push settings for the hardware id; the listener is optional.
     */
    public void getPushSettings(String hardwareId, final ConnectorCallListener connectorCallListener) {
        GetPushSettingsRequest request = new GetPushSettingsRequest(hardwareId);
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Saves push settings; the reply data is only logged.
     */
    public void setPushSettings(String hardwareId, ArrayList<PushSetting> pushSettingArrayList) {
        SetPushSettingsRequest request = new SetPushSettingsRequest(hardwareId, pushSettingArrayList);
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                Log.i("setPushSettings", "setPushSettings = " + response.getData());
            }
        });
    }

    /**
     * Caches the button sets when present, then calls the optional listener.
     */
    public void getPushButtonsSet(final Context context, final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new GetPushButtonsSetsRequest(), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                PushButtonsSetsResponseData pushButtonsSetsResponseData = (PushButtonsSetsResponseData) response.getData();
                if (pushButtonsSetsResponseData != null) {
                    mDataManager.setPushButtonsSets(context, pushButtonsSetsResponseData);
                }
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Errors are translated in place with the "trading" group, first for each execution item and
     * then for the top-level error. A top-level error also resets pause popups before the optional
     * listener runs.
     */
    public void closeAllPositions(final Context context, boolean losing, boolean profit, Order additionalInfo, final ConnectorCallListener connectorCallListener) {
        CloseAllPositionsRequest request = new CloseAllPositionsRequest(losing, profit, additionalInfo);
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() != null) {
                    ExecutionReportResponseData reportResponseData = (ExecutionReportResponseData) response.getData();
                    for (ExecutionItem er : reportResponseData.getExecutionReport()) {
                        if (er.getError() != null) {
                            MiscUtils.getApp(context).getResourceManager().translateError(er.getError(), "trading");
                        }
                    }
                }
                if (response.getError() != null) {
                    MiscUtils.getApp(context).getResourceManager().translateError(response.getError(), "trading");
                    MiscUtils.getApp(context).getDialogManager().resetPausePopups();
                }

                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * A successful close is loaded into DataManager from the reply data, and a top-level error is
     * translated.
     */
    public void closePosition(final Context context, String guidId, Order additionalInfo, final ConnectorCallListener connectorCallListener) {
        ClosePositionRequest request = new ClosePositionRequest(guidId, additionalInfo);
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() != null) {
                    mDataManager.loadClosePosition((OpenPositionResponseData) response.getData());
                }
                if (response.getError() != null) {
                    MiscUtils.getApp(context).getResourceManager().translateError(response.getError(), "trading");
                }
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * The position is identified by its GUID. Errors are translated before the listener, which is
     * required, runs.
     */
    public void modifyPosition(final Context context, String guid, Order additionalInfo, final ConnectorCallListener connectorCallListener) {
        ModifyPositionRequest request = new ModifyPositionRequest(guid, additionalInfo);
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() != null) {
                    MiscUtils.getApp(context).getResourceManager().translateError(response.getError(), "trading");
                }
                connectorCallListener.onConnectorCallDone(response);
            }
        });
    }

    /**
     * The strict-regulation KYC gate must resolve to ALLOWED, or the account must be demo, before
     * anything is sent. Otherwise checkKYCStatus shows its flow and the listener is never called.
     */
    public void openPosition(final Context context, final Order additionalInfo, final ConnectorCallListener connectorCallListener, final PositionSource positionSource, final String sourceId, final LoadingListener loadingListener) {
        checkKYCStatus(context, StrictRegulationTrigger.INSTANCE, loadingListener, new IKYCApprovedListener() {
            @Override
            public void onKYCApproved() {
                ConnectorRequest request;

                // Only Signal sources send sourceId in the request; every source still reports it
                // in the client event.
                if (positionSource == PositionSource.Signal) {
                    request = new OpenPositionRequest(additionalInfo, sourceId);
                } else {
                    request = new OpenPositionRequest(additionalInfo);
                }

                sendConnectorRequest(request, new ConnectorCallListener() {
                    @Override
                    public void onConnectorCallDone(ConnectorResponse response) {
                        if (response.getError() != null) {
                            MiscUtils.getApp(context).getResourceManager().translateError(response.getError(), "trading");
                        } else if (response.getData() != null) {
                            OpenPositionResponseData data = (OpenPositionResponseData) response.getData();
                            // On success the opened position is reported, with market orders as
                            // opened positions and other types as opened orders, and a tracker
                            // event is recorded; the listener is required.
                            sendPositionOpenedReportClientEvent(data.getPosition().getGUID(), positionSource, sourceId, data.getPosition().getType());
                            MiscUtils.getApp(context).getTracker().trackEvent(101);
                        }
                        connectorCallListener.onConnectorCallDone(response);
                    }
                });

            }
        });

    }

    /**
     * Subscribes with the request flag set to true. Pushed updates go into the cache, and
     * unsubscribe errors resubscribe. The caller's listener is called only for the subscribe
     * reply.
     */
    public void subscribeForPositions(final ConnectorCallListener connectorCallListener) {
        SubscribeForPositionsRequest request = new SubscribeForPositionsRequest(true);

        mApiConnector.registerSubscriber(ConnectorMessageTypeEnum.PositionsUpdateResponse, new ConnectorCallListenerWrapper(connectorCallListener, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                PositionsUpdateResponseData data = (PositionsUpdateResponseData) response.getData();
                if (data == null) {
                    return;
                }

                mDataManager.loadPositionsUpdate(data);
            }
        }));

        mApiConnector.registerSubscriber(ConnectorMessageTypeEnum.PositionsUnsubscribeResponse, new ConnectorCallListenerWrapper(connectorCallListener, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() != null && response.getError().getCode() != null &&
                        (response.getError().getCode() == null || !response.getError().getCode().equals("METHOD_NOT_AVAILABLE_FOR_GUEST"))) {
                    subscribeForPositions(connectorCallListener);
                }
            }
        }));

        mApiConnector.sendRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                PositionsUpdateResponseData data = (PositionsUpdateResponseData) response.getData();
                if (data == null) {
                    return;
                }

                // A snapshot reply resets the cached position data before loading, so positions
                // that closed while unsubscribed do not linger; other replies are merged.
                if (response.getQualifier().equals(ConnectorMessageTypeEnum.PositionsSubscribeResponse)) {
                    mDataManager.resetPositionResponseData();
                }
                mDataManager.loadPositionsUpdate(data);
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });

    }

    /**
     * Pass-through; the listener is optional.
     */
    public void approveRiskStatement(final ConnectorCallListener connectorCallListener) {
        ApproveRiskStatementRequest request = new ApproveRiskStatementRequest();
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Sends the display locale and the communication locale; callers may pass a null listener, as
     * handleLogin does.
     */
    public void updatePersonalLocale(String locale, String communicationLocale, final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new UpdatePersonalInfoRequest(locale, communicationLocale), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Stores the personal info and its communication locale. The listener is called only inside
     * the data branch, so a reply without data reaches no one.
     */
    public void getPersonalInfo(final Context context, final ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(new GetPersonalInfoRequest(), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getData() != null) {
                    PersonalInfoResponseData responseData = (PersonalInfoResponseData) response.getData();
                    mDataManager.setPersonalInfo(responseData.getPersonalIfo());
                    MiscUtils.getApp(context).getStateManager().setCommunicationLocale(context, responseData.getPersonalIfo().getCommunicationLocale());
                    if (connectorCallListener != null) {
                        connectorCallListener.onConnectorCallDone(response);
                    }
                }
            }
        });
    }

    /**
     * The loading panel covers the form and answer requests. The page computed from the stored
     * answers picks the screen: page 0 opens the welcome screen, and any later page opens the
     * trading profile screen.
     */
    public void showAppropriatenessTest(final Context context, final LoadingListener loadingListener) {

        if (loadingListener != null) {
            loadingListener.onSetLoadingPanelVisibility(true);
        }
        getQuestionnaireForm(new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                boolean doWelcome = false;
                if (loadingListener != null) {
                    loadingListener.onSetLoadingPanelVisibility(false);
                }
                int currentPage = ATFormStructure.getCurrentFormPage(mDataManager.getUserQuestionnaireAnswers(), mDataManager.getAppropriateQuestionnaire().getPages());
                if (currentPage == 0) {
                    doWelcome = true;
                }
                if (doWelcome) {
                    MiscUtils.getApp(context).getDialogManager().showATWelcomeScreen(context);
                } else {
                    MiscUtils.getApp(context).getDialogManager().showATTradingProfileActivity(context);
                }


            }
        });

    }

    /**
     * The same request object goes to both connectors, each through its own gated send. Each reply
     * refreshes the token of the connector it came from, and only when the token is non-empty.
     */
    public void sendConnectorHeartbeat() {
        HeartbeatRequest request = new HeartbeatRequest();

        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                HeartbeatResponseData responseData = (HeartbeatResponseData) response.getData();
                if (responseData != null && !TextUtils.isEmpty(responseData.getToken())) {
                    mApiConnector.updateConnectorInfoToken(responseData.getToken());
                }
            }
        }, mApiConnector);

        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                HeartbeatResponseData responseData = (HeartbeatResponseData) response.getData();
                if (responseData != null && !TextUtils.isEmpty(responseData.getToken())) {
                    mFeApiConnector.updateConnectorInfoToken(responseData.getToken());
                }
            }
        }, mFeApiConnector);
    }

    /**
     * Sends the rate-us status; the listener is optional.
     */
    public void updateRateUs(RateUsStatusEnum status, final ConnectorCallListener connectorCallListener) {
        UpdateRateUsInfoRequest request = new UpdateRateUsInfoRequest(status);
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {

                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Sends the acceptance or refusal of max leverage; the listener is optional.
     */
    public void sendMaxLeverageAcceptanceRequest(boolean accept, final ConnectorCallListener connectorCallListener) {
        MaxLeverageAcceptanceRequest request = new MaxLeverageAcceptanceRequest(accept);
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Creates an alert for the symbol, sending the current market rate with the alert rate; errors
     * are translated with the "trading" group.
     */
    public void createPriceAlert(final Context context, String symbol, double currentMarketRate, double alertRate, final ConnectorCallListener connectorCallListener) {
        CreatePriceAlertRequest request = new CreatePriceAlertRequest(symbol, currentMarketRate, alertRate);
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() != null) {
                    MiscUtils.getApp(context).getResourceManager().translateError(response.getError(), "trading");
                }
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Changes an alert's rate; errors are translated as in createPriceAlert.
     */
    public void modifyPriceAlert(final Context context, String id, double newRate, final ConnectorCallListener connectorCallListener) {
        ModifyPriceAlertRequest request = new ModifyPriceAlertRequest(id, newRate);
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() != null) {
                    MiscUtils.getApp(context).getResourceManager().translateError(response.getError(), "trading");
                }
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Closes an alert by id; errors are translated the same way.
     */
    public void closePriceAlert(final Context context, String id, final ConnectorCallListener connectorCallListener) {
        ClosePriceAlertRequest request = new ClosePriceAlertRequest(id);
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (response.getError() != null) {
                    MiscUtils.getApp(context).getResourceManager().translateError(response.getError(), "trading");
                }
                if (connectorCallListener != null) {
                    connectorCallListener.onConnectorCallDone(response);
                }
            }
        });
    }

    /**
     * Forwards domain, keys, group and locale; the listener is required.
     */
    public void getResource(String domain, String keys, String group, String locale, final ConnectorCallListener connectorCallListener) {
        GetResourcesRequest request = new GetResourcesRequest(domain, keys, group, locale);
        sendConnectorRequest(request, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                connectorCallListener.onConnectorCallDone(response);
            }
        });
    }

    /**
     * Only getInstance calls this, so a reused instance reports readiness to its newest caller.
     */
    private void setListener(ManagerReadyListener listener) {
        mReadyListener = listener;
    }

    /**
     * Default target is the main connector.
     */
    private void sendConnectorRequest(ConnectorRequest request, ConnectorCallListener connectorCallListener) {
        sendConnectorRequest(request, connectorCallListener, mApiConnector);
    }

    /**
     * While Disconnected the listener receives the shared timeout reply synchronously, on the
     * caller's thread, and nothing is sent. Reconnecting and Connected both send through an
     * asynchronous task. Listeners must be non-null on the Disconnected path.
     */
    private void sendConnectorRequest(ConnectorRequest request, ConnectorCallListener connectorCallListener, Connector connector) {
        if (mConnectivityState == ConnectivityState.Disconnected) {
            connectorCallListener.onConnectorCallDone(mDefaultTimeoutResponse);
            return;
        }

        ConnectorSendTask connectorSendTask = new ConnectorSendTask(connector, request, connectorCallListener);
        connectorSendTask.execute();
    }

    /**
     * Setting Reconnecting first makes the next onConnect re-authenticate instead of running
     * first-time setup, and it keeps sends flowing while the connection comes back.
     */
    private void reconnectApiConnector() {
        mConnectivityState = ConnectivityState.Reconnecting;
        mApiConnector.connect();
    }

    /**
     * Reconnects the second connector only; its state is not tracked.
     */
    private void reconnectFeapiConnector() {
        mFeApiConnector.connect();
    }

    /**
     * Persists email, password, GUID and the Legacy provider for autoLogin. The attribution
     * customer id is set to the raw GUID here, and sendAuthEvents, called right after in every
     * caller, sets the formatted GUID.
     */
    private void updateStateManagerUserData(String userGUID, Context context, String user, String password) {
        StateManager stateManager = MiscUtils.getApp(context).getStateManager();
        stateManager.setLoginEmail(context, user);
        stateManager.setLoginPassword(context, password);
        stateManager.setLoginAuthProvider(context, AuthProvider.Legacy);
        stateManager.setLoginUserGUID(context, userGUID);
        AppsFlyerLib.getInstance().setCustomerUserId(userGUID);
    }

    /**
     * True only in the Connected state; Reconnecting counts as not connected.
     */
    public boolean isSystemConnected() {
        return mConnectivityState == ConnectivityState.Connected;
    }

    /**
     * ConnectorStatusListener
     */

    @Override
    public void onConnect(Context context) {
        // A reconnect re-authenticates with the current token, or loads guest data when there is
        // none. The state becomes Connected right after that request starts, not when it finishes.
        if (mConnectivityState == ConnectivityState.Reconnecting) {
            //Need to reauth
            Log.w("xxxx", "xxx reconnecting");
            tokenAutoLogin(context, getAuthorizationToken(), new ConnectorCallListener() {
                @Override
                public void onConnectorCallDone(ConnectorResponse response) {
                    // The handler binds to the looper of the thread that runs this callback.
                    // OnSystemConnected is emitted 1500 ms after the re-login reply, and only if
                    // the device is still online.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (MiscUtils.isOnline(context)) {
                                        MiscUtils.getApp(context).getNotificationsManager().emit(NotificationsManager.NotificationType.OnSystemConnected);
                                    }
                                }
                            },
                            1500);
                }
            });
            mConnectivityState = ConnectivityState.Connected;
        } else {
            // First connect: the state is set before the requests so the gated sends go through.
            // Languages load, then client regulation, and the ready listener fires after the
            // regulation reply whether it succeeded or not.
            mConnectivityState = ConnectivityState.Connected;
            getSiteLanguages(new ConnectorCallListener() {
                @Override
                public void onConnectorCallDone(ConnectorResponse response) {
                    SiteLanguagesResponseData languageResponseData = (SiteLanguagesResponseData) response.getData();
                    if (languageResponseData != null) {
                        MiscUtils.getApp(context).getStateManager().setLanguages(languageResponseData.getLanguages());
                        // Called only after the languages are stored, so overrideLocal runs with
                        // the list just stored.
                        mApiConnector.overrideLocal();
                    }

                    getClientRegulation(context, new ConnectorCallListener() {
                        @Override
                        public void onConnectorCallDone(ConnectorResponse response) {
                            Log.w("xxx", "xx app manager ready");
                            if (mReadyListener != null) {
                                mReadyListener.onManagerReady();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Any drop of the main connection reconnects it at once and moves to Reconnecting, so the next
     * connect re-authenticates.
     */
    @Override
    public void onDisconnect() {
        Log.i("AppManager", "onDisconnected fired");
        reconnectApiConnector();
    }

    @Override
    public void onConnectError(Context context, String error) {
        // Unlike the second connector's handler, the reconnect happens even when the device is
        // offline.
        Log.e("xxx socket err", (error == null ? "" : error));
        reconnectApiConnector();
    }

    /**
     * True only before the first getInstance call.
     */
    public static boolean hasDied() {
        return (mInstance == null);
    }

    /**
     * Runs on every successful login path except autoLogin: updates both connectors' auth and the
     * guest and first-time flags, then decides how to settle the locale before finishLogin. Errors
     * go straight to the listener.
     */
    private void handleLogin(final Context context, ConnectorResponse response, boolean shouldNotifyDemoMode, boolean shouldUpdateLocale, final ConnectorCallListener connectorCallListener) {
        if (response.getError() == null) {
            LoginResponseData data = (LoginResponseData) response.getData();

            // Update mApiConnector creds
            mApiConnector.updateConnectorConfigAuthorizationInfo(data.getUserInfo().getGUID(), data.getToken());
            mFeApiConnector.updateConnectorConfigAuthorizationInfo(data.getUserInfo().getGUID(), data.getToken());

            StateManager stateManager = MiscUtils.getApp(context).getStateManager();
            stateManager.setIsGuest(false);
            stateManager.setFirstTimeUser(context, false);
            MiscUtils.getApp(context).getSettingsUtils().setOnceLoggedIn(true);

            // Apply language
            String language = data.getUserInfo().getLocale();
            // The user's server locale is used only when the app supports it; otherwise the
            // current device locale stands, and then no change is detected.
            if (!MiscUtils.getApp(context).getStateManager().getAvailableLocales().contains(data.getUserInfo().getLocale())) {
                language = stateManager.getLocaleString(context);
            }
            boolean localeChanged = !TextUtils.equals(stateManager.getLocaleString(context), language);

            // The type of the first account decides demo versus real; no accounts defaults to
            // Demo.
            AccountType accountType = AccountType.Demo;
            Account[] userAccounts = data.getUserInfo().getAccounts();
            if (userAccounts != null && !(userAccounts.length == 0)) {
                accountType = userAccounts[0].getType();
            }
            boolean isDemoAccount = accountType.equals(AccountType.Demo);

            // With a changed locale: if shouldUpdateLocale, the app adopts the user's locale; a
            // demo account instead pushes the current device locale to the server; a real account
            // without an update restarts the app, and the listener is never called. Example:
            // device "en", user locale "de" (supported) and a token login switch the app to "de".
            if (localeChanged) {
                if (shouldUpdateLocale) {
                    stateManager.setLocale(context, language);
                    mApiConnector.overrideLocal();
                    finishLogin(context, connectorCallListener, data);
                } else if (isDemoAccount) {
                    updatePersonalLocale(stateManager.getLocaleString(context), stateManager.getCommunicationLocaleString(context), null);
                    finishLogin(context, connectorCallListener, data);
                } else {
                    MiscUtils.restartApp(context);
                }

            } else {
                finishLogin(context, connectorCallListener, data);
            }

            // The demo-mode switch notice is raised after the login work has started; only
            // switchAccount asks for it.
            if (shouldNotifyDemoMode) {
                mDataManager.notifyRealDemoModeSwitched();
            }

        } else {
            connectorCallListener.onConnectorCallDone(response);
        }
    }

    /**
     * Registers the user with push, tracker and DataManager. Real-account cashier data loads when
     * StateManager reports a real active account, not from the login reply. The caller's listener
     * completes only when initial app data arrives.
     */
    private void finishLogin(Context context, ConnectorCallListener connectorCallListener, LoginResponseData data) {
        UserInfo userInfo = data.getUserInfo();
        MiscUtils.getApp(context).getPushManager().setUserId(userInfo.getUserId(), userInfo.getGUID(), userInfo.getUserName());
        MiscUtils.getApp(context).getTracker().signIn(userInfo);
        MiscUtils.getApp(context).getDataManager().setUser(userInfo);

        if (MiscUtils.getApp(context).getStateManager().getActiveAccountType(context) == AccountType.Real) {
            getCashierUserConfiguration(null);
            getPaymentMethods(context, null);
        }
        getInitialAppData(context, connectorCallListener);
        getPersonalInfo(context, null);
    }

    /**
     * Sends the attribution login or registration event with the GUID in the form returned by
     * MiscUtils.formatGUIDUppserWithoutDashes, the provider name and the email argument. The same
     * GUID becomes the attribution customer id.
     */
    public void sendAuthEvents(Context context, AuthProvider type, String guid, String email, boolean isSignUp) {

        String guidWithoutDashes = MiscUtils.formatGUIDUppserWithoutDashes(guid);

        Map<String, Object> userData = new HashMap<>();
        userData.put("af_customer_user_id", guidWithoutDashes);
        userData.put("method", type.toString());
        userData.put("user_email", email);

        AppsFlyerLib.getInstance().setUserEmails(email);
        AppsFlyerLib.getInstance().setCustomerUserId(guidWithoutDashes);

        String event = isSignUp ? "af_complete_registration" : "af_login";
        AppsFlyerLib.getInstance().trackEvent(context, event, userData);

        FirebaseCrashlytics.getInstance().setUserId("");

    }

    /**
     * A null or empty token means there is no session to restore, so only the guest data loads.
     */
    public void tokenAutoLogin(Context context, String token, ConnectorCallListener connectorCallListener) {
        Log.w("xxx", "xx auto login");
        if (token != null && !token.isEmpty()) {
            tokenLogin(context, token, connectorCallListener);
        } else {
            loadGuestData(context, connectorCallListener);
        }
    }

    /**
     * Guests get the same initial app data load; the non-guest streams are skipped later inside
     * subscribeToData.
     */
    private void loadGuestData(Context context, ConnectorCallListener connectorCallListener) {
        Log.w("xxx", "xx load guest data xx");
        getInitialAppData(context, connectorCallListener);
    }

    /**
     * System messages are subscribed even for guests here, unlike in subscribeToData; positions
     * and personal info load only for non-guests.
     */
    public void callExtraLoadingMethods(Context context, boolean isGuest) {
        subscribeForSystemMessages(context.getResources().getInteger(R.integer.system_message_lock_time));
        if (!isGuest) {
            subscribeForPositions(null);
            getPersonalInfo(context, null);
        }
    }

    /**
     * Connectivity Track
     */

    public String getConnectorDomain() {
        // Domain reported by the main connector.
        return mApiConnector.getDomain();
    }

    /**
     * Base domain reported by the main connector.
     */
    public String getConnectorBaseDomain() {
        return mApiConnector.getBaseDomain();
    }

    /**
     * Same value as getAuthorizationToken.
     */
    public String getToken() {
        return mApiConnector.getToken();
    }

    /**
     * GUID stored in the main connector's authorization info.
     */
    public String getUserGUID() {
        return mApiConnector.getUserGUID();
    }

    /**
     * Disconnected blocks sends; Reconnecting marks a main-connector reconnect in progress whose
     * onConnect must re-authenticate; Connected is normal use.
     */
    enum ConnectivityState {Disconnected, Connected, Reconnecting}

    /**
     * The runnable drops both connections and blocks sends, unless StateManager says the user is
     * inside the app when it fires. The handler binds to the looper of the constructing thread.
     */
    private void initConnectivityTimer(final Context context) {
        mConnectivityHandler = new Handler();
        mConnectivityRunnable = new Runnable() {
            @Override
            public void run() {
                boolean isInsideApp = MiscUtils.getApp(context).getStateManager().getIsInsideApp();
                if (isInsideApp) {
                    return;
                }

                mConnectivityState = ConnectivityState.Disconnected;
                mApiConnector.disconnect();
                mFeApiConnector.disconnect();
            }
        };
    }


    /**
     * Schedules the drop 15000 ms after backgrounding; onAppReturnFromBackground cancels it if the
     * app comes back in time.
     */
    public void onAppInBackground() {
        mConnectivityHandler.postDelayed(mConnectivityRunnable, 15000L);
    }

    /**
     * Cancels a pending drop. If the connection was already dropped and the device is online,
     * DataManager is marked connected and both connectors reconnect through Reconnecting, so the
     * session is restored on connect. Offline, the NetworkStatus handler takes over later.
     */
    public void onAppReturnFromBackground(AppCompatActivity activity) {
        mConnectivityHandler.removeCallbacks(mConnectivityRunnable);
        if (mConnectivityState == AppManager.ConnectivityState.Disconnected) {
            if (MiscUtils.isOnline(activity)) {
                mDataManager.setConnected();
                reconnectApiConnector();
                reconnectFeapiConnector();
            }
        }
    }

    /**
     * Runs only while no marketing cookies are stored. It records either the attribution UID with
     * a diagnostic note, or only the note when reading the UID throws. The map is stored as the
     * cookies, so later calls skip this.
     */
    private void checkAppsFlyerData(Context context) {
        if (TextUtils.isEmpty(mDataManager.getMarketingCookies())) {
            Map<String, Object> map = new HashMap<>();

            try {
                map.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
                map.put("AppsFlyerError", "AppsFlyer_Don't_Initiliazed_But_AppsFlyerUID_Exist");
                FirebaseAnalyticsKt.track("AppsFlyerInitError", "AppsFlyer don't initiliazed, but AppsFlyerUID exist");
            } catch (Exception e) {
                FirebaseAnalyticsKt.track("AppsFlyerInitError", "AppsFlyer don't initiliazed and AppsFlyerUID doesn't exist");
                map.put("AppsFlyerError", "AppsFlyer_Don't_Initiliazed_And_AppsFlyerUID_Doesn't_Exist");
            }

            mDataManager.setMarketingCookiesFromObjects(map);
        }
    }
}
