/*
 * Shows the trading panel for one symbol: live bid and ask prices, spread, an amount field with
 * min/max validation, an estimated cashback bonus, and buy and sell buttons that build a market
 * Order and hand it to an AssetFieldListener. The asset and quote are read from the data manager
 * by the symbol argument in onCreate, and views are bound in onViewCreated. onResume then
 * subscribes to symbol and real/demo switch notifications and refreshes prices, and onPause
 * unsubscribes. A price change briefly recolours the bid and ask, and a Handler restores the
 * default colour 500 ms later. A Trading Central label opens login, switch-account, support,
 * deposit or the Trading Central page, depending on account state and feature status.
 */
package com.elladex.ui.asset;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.elladex.R;
import com.elladex.api.ConnectorError;
import com.elladex.listeners.AssetFieldListener;
import com.elladex.listeners.AssetFragmentInterface;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.listeners.LoginDialogListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.managers.StateManager;
import com.elladex.models.AccountStatusFeature;
import com.elladex.models.Asset;
import com.elladex.models.Order;
import com.elladex.models.Quote;
import com.elladex.models.ValidationRule;
import com.elladex.models.enums.AccountType;
import com.elladex.models.enums.BonusStatus;
import com.elladex.models.enums.EditBoxType;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.models.enums.SystemMessageType;
import com.elladex.models.systemmessage.SystemMessage;
import com.elladex.models.systemmessage.TradingCentralRequirementSystemMessage;
import com.elladex.tracking.FirebaseAnalyticsKt;
import com.elladex.ui.asset.tradingcentral.TradingCentralActionsRequiredDialog;
import com.elladex.ui.auth.AuthenticationDialog;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.general.OpenUrlActivity;
import com.elladex.ui.views.AmountEditMinusPlus;
import com.elladex.utils.FontUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ValidationUtils;
import com.elladex.utils.extensions.ViewEx;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents trading asset page.
 */
public class TradeAssetFragment extends BaseFragment implements NotificationReceivedListener,
        AssetFragmentInterface {
    private ViewGroup vgCashbackContainer;
    private TextView txtCashbackGiftIcon;
    private TextView txtCashbackAmount;
    private TextView txtBid;
    private TextView txtBidTitle;
    private TextView txtAsk;
    private TextView txtAskTitle;
    private TextView txtSpread;
    private TextView txtAmountError;
    private ViewGroup vgBuySellContainer;
    /**
     * Looked up by mSymbol in onCreate and replaced on every refresh by updateAssets and
     * updateQuotes. setAmountError, setAmountDefaults and initMinusPlusAmount check mAsset for
     * null; updateQuotes, updateAssets, onDealClicked and updateCashbackBonus read both fields
     * directly.
     */
    private Asset mAsset;
    private Quote mQuote;
    private String mSymbol;
    /**
     * Both start true and are flipped together by enableButtons and disableButtons from the amount
     * field's validation result; the buy and sell click handlers return early while they are
     * false.
     */
    private boolean mIsBuyEnable = true;
    private boolean mIsSellEnable = true;

    /**
     * Font size, typeface and the three quote colours are read once in onCreate and reused for
     * every repaint, including the delayed colour reset in mChangeColorRunnable.
     */
    private float mDimension;
    private Typeface mFont;
    private int mDefaultQuoteColor;
    private int mPositiveQuoteColor;
    private int mNegativeQuoteColor;
    /**
     * The runnable is built in onViewCreated; the handler is created on first use in
     * launchTimerForChangingColor.
     */
    private Runnable mChangeColorRunnable;
    private Handler mChangeColorHandler;

    private ViewGroup vgBuy;
    private ViewGroup vgSell;
    private AssetFieldListener mListener;
    private AmountEditMinusPlus minusPlusAmount;

    /**
     * Made visible by onSetLoadingPanelVisibility(true) when a Trading Central action starts, and
     * hidden again by the callback that ends that action.
     */
    private ViewGroup llClickableStub;

    public TradeAssetFragment() {
        // Required empty public constructor
    }

    /**
     * Each callback forwards to the host activity, which must implement LoginDialogListener or the
     * cast throws ClassCastException, and then hides the loading stub shown by
     * onTradingCentralLabelClicked. On success the Trading Central label is rebuilt so it reflects
     * the signed-in account.
     */
    private final LoginDialogListener loginListener = new LoginDialogListener() {
        @Override
        public void onLoginSuccess() {
            ((LoginDialogListener) requireActivity()).onLoginSuccess();
            setupTradingCentralView();
            onSetLoadingPanelVisibility(false);
        }

        @Override
        public void onLoginError() {
            ((LoginDialogListener) requireActivity()).onLoginError();
            onSetLoadingPanelVisibility(false);
        }

        @Override
        public void onForgotPasswordClicked(String email) {
            ((LoginDialogListener) requireActivity()).onForgotPasswordClicked(email);
            onSetLoadingPanelVisibility(false);
        }

        @Override
        public void onEnterPromoCodeClicked() {
            ((LoginDialogListener) requireActivity()).onEnterPromoCodeClicked();
            onSetLoadingPanelVisibility(false);
        }

        @Override
        public void onSwitchAuthenticationType(AuthenticationDialog.AuthenticationType type) {
            ((LoginDialogListener) requireActivity()).onSwitchAuthenticationType(type);
            onSetLoadingPanelVisibility(false);
        }

        @Override
        public void onDialogDismissed(Dialog dialog) {
            ((LoginDialogListener) requireActivity()).onDialogDismissed(dialog);
            onSetLoadingPanelVisibility(false);
        }
    };

    /**
     * The symbol and amount go into the arguments under the keys that onCreate and
     * initMinusPlusAmount read back; an amount of 0 later means "use the asset's default amount".
     */
    public static TradeAssetFragment newInstance(String symbol, double amount) {
        Bundle bundle = new Bundle();
        bundle.putString("extra.symbol", symbol);
        bundle.putDouble("extra.amount", amount);

        TradeAssetFragment fragment = new TradeAssetFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is expected to be non-null because instances come from newInstance. The
        // maps return null for an unknown symbol, and the tracked event records whether the asset
        // lookup failed.
        mSymbol = getArguments().getString("extra.symbol");
        mAsset = getDataManager().getAssets().get(mSymbol);
        mQuote = getDataManager().getQuotes().get(mSymbol);

        FirebaseAnalyticsKt.track("asset_state", "TradeAssetFragment:onCreate, mAsset == null: " + (mAsset == null));
        FirebaseCrashlytics.getInstance().setCustomKey("Symbol", mSymbol);

        mDimension = mContext.getResources().getDimension(R.dimen.asset_current_rates_bigger_font_size);
        mFont = FontUtils.getFont(mContext, R.string.asset_current_rates_bigger_font_key);

        mDefaultQuoteColor = ContextCompat.getColor(mContext, R.color.asset_current_rate_on_button_text_color);
        mPositiveQuoteColor = ContextCompat.getColor(mContext, R.color.asset_current_rate_on_button_positive_text_color);
        mNegativeQuoteColor = ContextCompat.getColor(mContext, R.color.asset_current_rate_on_button_negative_text_color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_asset_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llClickableStub = view.findViewById(R.id.llClickableStub);

        vgCashbackContainer = view.findViewById(R.id.vgCashbackContainer);
        txtCashbackAmount = view.findViewById(R.id.txtCashbackAmount);
        txtCashbackGiftIcon = view.findViewById(R.id.txtCashbackGiftIcon);
        // Tapping the cashback badge opens the cashback tutorial dialog.
        vgCashbackContainer.setOnClickListener(v -> getDialogManager().showCashbackTutorial((AppCompatActivity) getActivity(), false, false));

        txtAsk = view.findViewById(R.id.txtAsk);
        txtAskTitle = view.findViewById(R.id.txtAskTitle);
        txtBid = view.findViewById(R.id.txtBid);
        txtBidTitle = view.findViewById(R.id.txtBidTitle);
        txtSpread = view.findViewById(R.id.txtSpread);
        vgBuySellContainer = view.findViewById(R.id.vgBuySellContainer);
        txtAmountError = view.findViewById(R.id.txtAmountFieldError);
        // Must run after txtAmountError is bound, because it writes the formatted min/max message
        // into that view.
        setAmountError();
        minusPlusAmount = view.findViewById(R.id.minusPlusAmount);
        // Runs after minusPlusAmount is bound. The following toggleAmountError(false) then hides
        // the error text and clears any validation styling left by the initial value.
        initMinusPlusAmount();
        toggleAmountError(false);
        vgSell = view.findViewById(R.id.vgSell);
        vgBuy = view.findViewById(R.id.vgBuy);

        // Focus moves to the pressed button and away from the amount field before the order is
        // built; nothing happens while validation has disabled the buttons.
        vgSell.setOnClickListener(v -> {
            if (!mIsSellEnable) {
                return;
            }

            v.requestFocus();
            minusPlusAmount.clearFocus();
            onDealClicked(false);
        });

        vgBuy.setOnClickListener(v -> {
            if (!mIsBuyEnable) {
                return;
            }

            v.requestFocus();
            minusPlusAmount.clearFocus();
            onDealClicked(true);
        });

        // Created here so the runnable already exists when onResume's first updateQuotes may
        // schedule it.
        initChangeColorRunnable();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscriptions are keyed by type and symbol, and onPause removes exactly the same pair,
        // so notifications arrive only while the fragment is resumed.
        NotificationsManager notificationsManager = getNotificationsManager();
        notificationsManager.on(NotificationsManager.NotificationType.Symbol, mSymbol, this);
        notificationsManager.on(NotificationsManager.NotificationType.RealDemoModeSwitch, this);

        // Refreshes from the cache, since updates published while the fragment was paused were not
        // received.
        updateAssets();
        updateQuotes();

        setupTradingCentralView();
    }

    @Override
    public void onPause() {
        super.onPause();

        NotificationsManager notificationsManager = getNotificationsManager();
        notificationsManager.off(NotificationsManager.NotificationType.Symbol, mSymbol, this);
        notificationsManager.off(NotificationsManager.NotificationType.RealDemoModeSwitch, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType type) {
        switch (type) {
            case Symbol:
                // The asset is refreshed before the quotes because updateQuotes reads the asset's
                // quote precision and spread.
                updateAssets();
                updateQuotes();
                break;
            case RealDemoModeSwitch:
                setupTradingCentralView();
                break;
            default:
                break;
        }
    }

    /**
     * Fills MIN_VALUE and MAX_VALUE in the amount error string from the asset's limits; for
     * example, a min of 1000 and max of 500000 are formatted by getSimpleDisplayValue and
     * substituted into R.string.mo_amount_error. Without an asset the text is left unset.
     */
    private void setAmountError() {
        if (mAsset == null) {
            return;
        }
        FirebaseAnalyticsKt.trackObjectState(mAsset, "asset");
        HashMap<String, String> params = new HashMap<>();
        params.put("MIN_VALUE", MiscUtils.getSimpleDisplayValue(mContext, mAsset.getAmountMin(),
                MiscUtils.ValueType.None, false, true, false));
        params.put("MAX_VALUE", MiscUtils.getSimpleDisplayValue(mContext, mAsset.getAmountMax(),
                MiscUtils.ValueType.None, false, true, false));
        String formatted = getResourceManager().getResourceFormatted(mContext, R.string.mo_amount_error, params);
        txtAmountError.setText(formatted);
    }

    /**
     * The label is hidden first and then shown by one of two paths. When the Trading Central
     * feature has status 1 and the active account is not Demo, the info is fetched asynchronously
     * and the label is shown only if that call returns no error. When the feature exists but those
     * conditions fail, the static ineligible text is shown instead. When there is no feature at
     * all, the label stays hidden. The click listener is attached in every case.
     */
    private void setupTradingCentralView() {
        final View view = getView();
        if (view == null) return;

        final LinearLayout llTradingCentralLabel = view.findViewById(R.id.llTradingCentralLabel);
        llTradingCentralLabel.setVisibility(View.GONE);
        final TextView tvIneligibleLabel = view.findViewById(R.id.tvTradingIneligibleLabel);
        final TextView tvLastEvent = view.findViewById(R.id.tvLastEvent);
        final AppCompatImageView ivLastEventArrow = view.findViewById(R.id.ivLastEventArrow);
        final ImageView ivChevron = view.findViewById(R.id.ivLastEventChevron);
        // The chevron is flipped 180 degrees in right-to-left layouts so it points in the reading
        // direction.
        ivChevron.setRotation(ViewEx.isRtl(ivChevron) ? 180 : 0);

        final Context context = view.getContext();
        final AccountStatusFeature feature = getDataManager().getFeature(AccountStatusFeature.TradingCentral.getId());
        final StateManager stateManager = getStateManager();
        final boolean eligible = feature != null
                && feature.getStatus() == 1
                && stateManager.getActiveAccountType(context) != AccountType.Demo;
        final boolean ineligible = feature != null;

        if (eligible) {
            final String locale = stateManager.getCommunicationLocaleString(context);
            getAppManager().getAssetTradingCentralInfo(mSymbol, locale, (response, error) -> {
                // With a response, the last-event arrow and title are tinted green and rotated 270
                // degrees for a growing market, or tinted red and rotated 90 degrees otherwise.
                llTradingCentralLabel.setVisibility(error == null ? View.VISIBLE : View.GONE);
                if (response != null) {
                    tvIneligibleLabel.setVisibility(View.GONE);

                    tvLastEvent.setVisibility(View.VISIBLE);
                    ivLastEventArrow.setVisibility(View.VISIBLE);

                    final ColorStateList colorStateList;
                    if (response.isGrowing()) {
                        colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.trading_central_green));
                    } else {
                        colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.trading_central_red));
                    }
                    ImageViewCompat.setImageTintList(ivLastEventArrow, colorStateList);
                    ivLastEventArrow.setRotation(response.isGrowing() ? 270 : 90);
                    tvLastEvent.setTextColor(colorStateList);
                    ViewEx.setRtlText(tvLastEvent, response.getTitle());
                }
            });
        } else if (ineligible) {
            llTradingCentralLabel.setVisibility(View.VISIBLE);
            tvIneligibleLabel.setVisibility(View.VISIBLE);
            tvLastEvent.setVisibility(View.GONE);
            ivLastEventArrow.setVisibility(View.GONE);
        }

        llTradingCentralLabel.setOnClickListener(v -> onTradingCentralLabelClicked());
    }

    /**
     * The loading stub is shown first, and each branch's callback or dialog action hides it.
     * Branches are tested in order: a guest gets the login dialog, a signed-in user on a Demo
     * account gets the switch-to-real prompt, status 2 gets the support prompt, and status 0
     * fetches the deposit requirement. Any other status opens Trading Central directly.
     */
    private void onTradingCentralLabelClicked() {
        onSetLoadingPanelVisibility(true);
        final Context context = requireContext();

        final StateManager stateManager = getStateManager();
        // True only for a signed-in user whose active account type is Demo; it selects the
        // switch-to-real-mode prompt.
        final boolean isRealAccount = !stateManager.getIsGuest() && stateManager.getActiveAccountType(context) == AccountType.Demo;
        final AccountStatusFeature feature = getDataManager().getFeature(AccountStatusFeature.TradingCentral.getId());
        // The feature is dereferenced without a null check, so this path expects the feature to be
        // present.
        final boolean isNoDepositFundsStatus = feature.getStatus() == 0;
        final boolean needsSupport = feature.getStatus() == 2;

        if (stateManager.getIsGuest()) {
            getDialogManager().showAuthenticationDialog(context, AuthenticationDialog.AuthenticationType.Login, loginListener);
        } else if (isRealAccount) {
            getDialogManager().showActionsRequiredDialog(requireFragmentManager(),
                    TradingCentralActionsRequiredDialog.Action.SwitchToRealMode.INSTANCE,
                    this::onTradingCentralDialogAction);
        } else if (needsSupport) {
            getDialogManager().showActionsRequiredDialog(requireFragmentManager(),
                    TradingCentralActionsRequiredDialog.Action.AskSupport.INSTANCE,
                    this::onTradingCentralDialogAction);
        } else if (isNoDepositFundsStatus) {
            getAppManager().getSingleSystemMessage(
                    SystemMessageType.TRADING_CENTRAL_REQUIREMENT,
                    false,
                    this::onTradingCentralSystemMessage);
        } else {
            openTradingCentral();
        }
    }

    /**
     * A connector error shows a toast, and a message of any other type just hides the loading
     * stub. A requirement message with nothing left to deposit opens Trading Central. Otherwise a
     * Deposit action carrying the remaining amount is shown; for example, leftToDeposit 50 leads
     * to Deposit(50) and the deposit dialog for 50.
     */
    private void onTradingCentralSystemMessage(SystemMessage systemMessage, ConnectorError connectorError) {
        final Context context = requireContext();
        if (connectorError != null) {
            Toast.makeText(context, connectorError.getMessage(), Toast.LENGTH_SHORT).show();
            onSetLoadingPanelVisibility(false);
            return;
        }

        if (!(systemMessage instanceof TradingCentralRequirementSystemMessage)) {
            onSetLoadingPanelVisibility(false);
            return;
        }

        final TradingCentralRequirementSystemMessage message = ((TradingCentralRequirementSystemMessage) systemMessage);
        if (message.getLeftToDeposit() == 0D) {
            onSetLoadingPanelVisibility(true);

            openTradingCentral();
        } else {
            getDialogManager().showActionsRequiredDialog(requireFragmentManager(),
                    new TradingCentralActionsRequiredDialog.Action.Deposit(message.getLeftToDeposit()),
                    this::onTradingCentralDialogAction);
        }
    }

    /**
     * Each action type is checked independently: switch account, open the deposit dialog with the
     * action's amount, or contact support. The loading stub is hidden afterwards whichever action
     * arrived.
     */
    @SuppressWarnings("ConstantConditions")
    private void onTradingCentralDialogAction(TradingCentralActionsRequiredDialog.Action action) {
        if (action instanceof TradingCentralActionsRequiredDialog.Action.SwitchToRealMode) {
            getApp().getAppManager().doSwitchAccount(requireContext(), this);
        }
        if (action instanceof TradingCentralActionsRequiredDialog.Action.Deposit) {
            TradingCentralActionsRequiredDialog.Action.Deposit deposit = (TradingCentralActionsRequiredDialog.Action.Deposit) action;
            getDialogManager().showDepositNewDialog(requireContext(), deposit.getAmount());
        }
        if (action instanceof TradingCentralActionsRequiredDialog.Action.AskSupport) {
            contactUs();
        }

        onSetLoadingPanelVisibility(false);
    }

    /**
     * The URL is fetched asynchronously. A non-empty URL opens it under a header title taken from
     * the resource manager, which falls back to the bundled string. A connector error is shown as
     * a toast, and the loading stub is hidden after either outcome.
     */
    private void openTradingCentral() {
        final Context context = getContext();
        if (context == null) return;

        getAppManager().getAssetTradingCentralUrl(mSymbol, (data, connectorError) -> {
            if (data != null && !data.getUrl().isEmpty()) {
                String tradingCentral = getApp().getResourceManager().getResource("mo_tc_header_text", context.getString(R.string.mo_tc_header_text));
                OpenUrlActivity.start(context, tradingCentral, data.getUrl());
            } else if (connectorError != null) {
                Toast.makeText(context, connectorError.getMessage(), Toast.LENGTH_SHORT).show();
            }
            onSetLoadingPanelVisibility(false);
        });
    }

    @Override
    public void onSetLoadingPanelVisibility(boolean isLoading) {
        llClickableStub.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the configured contact URL when there is one, shown through the dialog manager under
     * the "contact us" title. Otherwise it starts a support email intent, and when no app can
     * handle that intent the exception is ignored and nothing opens.
     */
    private void contactUs() {
        String buttonName = getApp().getResourceManager().getResource(getContext(), R.string.mo_contact_us);
        final String resource = getApp().getResourceManager().getResource(getContext(), R.string.mo_url_contact_us);
        if (MiscUtils.isEmpty(resource)) {
            try {
                startActivity(MiscUtils.getSupportEmailIntent(getContext(), ""));
            } catch (ActivityNotFoundException e) {
                // No email app is installed, so there is nothing to open.
            }
        } else {
            getApp().getDialogManager().showOpenUrl(getContext(), buttonName, resource);
        }
    }

    /**
     * Shows or hides the amount error text and applies or clears the field's error background to
     * match, so the two always change together.
     */
    private void toggleAmountError(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        txtAmountError.setVisibility(visibility);

        if (isVisible) {
            minusPlusAmount.setBackgroundValidationError();
        } else {
            minusPlusAmount.clearValidationError();
        }
    }

    /**
     * A guest order has no account id, while a signed-in user's order uses the GUID of the first
     * account. Buying prices at the quote's ask and selling at the bid, and the price string is
     * parsed with Double.valueOf, which throws NumberFormatException on non-numeric text. For
     * example, buying 1000 with ask "1.2345" yields a Market Buy order of 1000 at 1.2345 tied to
     * the quote's GUID.
     */
    private void onDealClicked(boolean isBuy) {
        double orderAmount = minusPlusAmount.getValue();
        String accountId = getStateManager().getIsGuest() ?
                null : getDataManager().getUser().getAccounts()[0].getGUID();

        OrderSide orderSide = isBuy ? OrderSide.Buy : OrderSide.Sell;
        String ratePrice = isBuy ? mQuote.getAsk() : mQuote.getBid();
        Order order = new Order(
                mAsset.getSymbol(),
                OrderType.Market,
                orderSide,
                orderAmount,
                Double.valueOf(ratePrice),
                mQuote.getGUID(),
                accountId);

        AssetFieldListener listener = getListener();
        if (listener != null) {
            listener.onOpenPositionClicked(order);
        }
    }

    /**
     * Setup order is style, validation rules and step defaults, listeners, unit label, decimal
     * filter, then the initial value. Setting the value last means the validation rules and change
     * listeners are already in place when it is applied.
     */
    private void initMinusPlusAmount() {
        FirebaseAnalyticsKt.trackObjectState(mAsset, "asset");
        setPlusMinusEditTextStyle(minusPlusAmount);
        minusPlusAmount.setStartEmpty(true);

        setAmountDefaults();

        // Done on the keyboard closes the listener's helper, and returning false leaves the
        // default IME handling in place.
        minusPlusAmount.setOnEditorActionListener((v, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                AssetFieldListener listener = getListener();
                if (listener != null) {
                    listener.closeHelper();
                }
            }

            return false;
        });

        // Only gaining focus matters: any shown error is hidden and the listener is told the
        // amount box is active.
        minusPlusAmount.setOnFocusChangeListener((v, b) -> {
            if (!b) {
                return;
            }

            toggleAmountError(false);
            AssetFieldListener listener = getListener();
            if (listener != null) {
                listener.onFieldHasFocus(EditBoxType.AMOUNT);
            }
        });
        minusPlusAmount.setFieldValidationListener(new FieldValidationListener() {
            @Override
            public void onFieldInvalid() {

            }

            @Override
            public void onShowValidationError(String errorText) {
                minusPlusAmount.setBackgroundValidationError();
            }

            // A failed rule shows the amount error and disables buy and sell; onFieldValid
            // reverses both.
            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> arrayList) {
                toggleAmountError(true);
                disableButtons();
            }

            @Override
            public void onFieldValid() {
                toggleAmountError(false);
                enableButtons();
            }

            @Override
            public void onClearValidationError() {

            }

            @Override
            public void onFieldResolved() {

            }
        });
        // The cashback estimate is recomputed on every amount change.
        minusPlusAmount.setOnAmountValueChangeListener(value -> updateCashbackBonus());

        minusPlusAmount.setAdditionalData(mAsset != null ? mAsset.getUnits() : "");

        // Decimal places allowed are derived from the digit count of the asset's maximum amount;
        // -1 is passed when there is no asset.
        minusPlusAmount.setDecimalFilter(mAsset != null ? ValidationUtils.getDigitCount(mAsset.getAmountMax()) : -1);
        minusPlusAmount.setPrecision(2);

        double amountValue = getArguments().getDouble("extra.amount");
        // An amount argument of 0 is replaced by the asset's default amount, while any other value
        // such as 250 is used as given.
        minusPlusAmount.setAmountValue(amountValue == 0 && mAsset != null ? mAsset.getAmountDefault() : amountValue);
    }

    /**
     * Installs a single BETWEEN rule from the asset's min to max, checked at all times, with
     * separate min and max messages, and sets the default amount and the step used by the minus
     * and plus controls.
     */
    private void setAmountDefaults() {
        if (mAsset == null) {
            return;
        }
        FirebaseAnalyticsKt.trackObjectState(mAsset, "asset");
        ValidationRule amountRule = new ValidationRule(
                ValidationRule.ValidationName.AMOUNT,
                mAsset.getAmountMin(),
                mAsset.getAmountMax(),
                ValidationRule.ValidationAct.BETWEEN,
                ValidationRule.ValidationTiming.ALWAYS,
                R.string.mo_error_validation_amount_min,
                R.string.mo_error_validation_amount_max,
                true);

        ArrayList<ValidationRule> rules = new ArrayList<>();
        rules.add(amountRule);
        minusPlusAmount.setValidationArray(rules);

        minusPlusAmount.setDefaultAndJump(mAsset.getAmountDefault(), mAsset.getAmountJumps());
    }

    /**
     * Skipped when the view is gone or detached. Otherwise it restores the normal price and title
     * colours and re-enables both buttons' click handling.
     */
    public void enableButtons() {
        if (getView() == null || !getView().isAttachedToWindow()) {
            return;
        }
        txtBid.setTextColor(getResources().getColor(R.color.asset_current_rate_on_button_text_color));
        txtBidTitle.setTextColor(getResources().getColor(R.color.asset_direction_text_color));
        txtAsk.setTextColor(getResources().getColor(R.color.asset_current_rate_on_button_text_color));
        txtAskTitle.setTextColor(getResources().getColor(R.color.asset_direction_text_color));
        mIsSellEnable = true;
        mIsBuyEnable = true;
    }

    /**
     * Same guard as enableButtons; it greys out prices and titles and blocks both click handlers.
     */
    public void disableButtons() {
        if (getView() == null || !getView().isAttachedToWindow()) {
            return;
        }
        txtBid.setTextColor(getResources().getColor(R.color.asset_buysell_color_disable_color));
        txtBidTitle.setTextColor(getResources().getColor(R.color.asset_buysell_color_disable_color));
        txtAsk.setTextColor(getResources().getColor(R.color.asset_buysell_color_disable_color));
        txtAskTitle.setTextColor(getResources().getColor(R.color.asset_buysell_color_disable_color));
        mIsSellEnable = false;
        mIsBuyEnable = false;
    }

    /**
     * Without a cashback bonus the badge is hidden. With one, the estimate is spread ×
     * quote.getNbc2AbcValue() × amount × coefficient × pip value. Pip values at or below 0.0001
     * are scaled up by 10000 before the product, and the result is divided by 10000 afterwards.
     */
    private void updateCashbackBonus() {
        if (getDataManager().getCashbackBonus() != null) {
            float amount = (float) minusPlusAmount.getValue();
            float cashbackCoefficient = getDataManager().getCashbackBonus().getCoefficient();

            float pipValue = mAsset.getPipValue();
            boolean isMathAdjusted = false;
            if (pipValue <= 0.0001f) {
                isMathAdjusted = true;
                pipValue *= 10000;
            }

            // Example: spread 2, conversion 1, amount 1000, coefficient 0.5 and pip 0.0001 (scaled
            // to 1) give 1000, which divided by 10000 is 0.1 and is shown with one decimal.
            float cashbackBonusAmount = (float) (mAsset.getSpread() * mQuote.getNbc2AbcValue() * amount * cashbackCoefficient * pipValue);
            if (isMathAdjusted) {
                cashbackBonusAmount /= 10000;
            }
            // Estimates of 10 or more are floored and shown with no decimals, so 12.7 is shown as
            // 12.
            boolean isLarge = cashbackBonusAmount >= 10;
            if (isLarge)
                cashbackBonusAmount = (int) Math.floor(cashbackBonusAmount);
            txtCashbackAmount.setText(MiscUtils.getCashbackDisplayValue(cashbackBonusAmount, isLarge ? 0 : 1));
            vgCashbackContainer.setVisibility(View.VISIBLE);

            int color;
            // The gift icon and amount use the theme colour only while the bonus status is Active,
            // and the disabled colour otherwise.
            if (getDataManager().getCashbackBonus().getStatus().equals(BonusStatus.Active)) {
                color = R.color.cashback_theme_color;
            } else {
                color = R.color.cashback_disable_text;
            }

            txtCashbackGiftIcon.setTextColor(getResources().getColor(color));
            txtCashbackAmount.setTextColor(getResources().getColor(color));
        } else {
            vgCashbackContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the quote and renders bid and ask once in the default colour. It then picks green
     * or red from the quote's changing state, schedules a reset to the default colour for a
     * changed price, and renders again in the picked colour.
     */
    private void updateQuotes() {
        mQuote = getDataManager().getQuotes().get(mSymbol);

        float dimension = mContext.getResources().getDimension(R.dimen.asset_current_rates_bigger_font_size);
        Typeface font = FontUtils.getFont(mContext, R.string.asset_current_rates_bigger_font_key);
        int colorAsk = ContextCompat.getColor(mContext, R.color.asset_current_rate_on_button_text_color);
        int colorBid = ContextCompat.getColor(mContext, R.color.asset_current_rate_on_button_text_color);

        txtAsk.setText(MiscUtils.quoteValueToSpannableString(
                mQuote.getAsk(), mAsset.getQuotePrecision(), dimension, font, colorAsk));
        txtBid.setText(MiscUtils.quoteValueToSpannableString(
                mQuote.getBid(), mAsset.getQuotePrecision(), dimension, font, colorBid));

        Quote.ChangingState changingState = mQuote.getChangingState();
        int color = mDefaultQuoteColor;
        switch (changingState) {
            case INCREASED:
                color = mPositiveQuoteColor;
                break;
            case DECREASED:
                color = mNegativeQuoteColor;
                break;
            case NO_CHANGES:
                color = mDefaultQuoteColor;
                break;
        }

        if (color != mDefaultQuoteColor) {
            // Only INCREASED and DECREASED produce a non-default colour, so only real price moves
            // start the 500 ms reset.
            launchTimerForChangingColor();
        }

        txtAsk.setText(MiscUtils.quoteValueToSpannableString(
                mQuote.getAsk(), mAsset.getQuotePrecision(), mDimension, mFont, color));
        txtBid.setText(MiscUtils.quoteValueToSpannableString(
                mQuote.getBid(), mAsset.getQuotePrecision(), mDimension, mFont, color));

        updateCashbackBonus();
    }

    /**
     * Reads mQuote and mAsset when it runs, so the reset repaints the latest prices rather than
     * those at the time it was posted.
     */
    private void initChangeColorRunnable() {
        mChangeColorRunnable = new Runnable() {
            @Override
            public void run() {
                txtAsk.setText(MiscUtils.quoteValueToSpannableString(
                        mQuote.getAsk(), mAsset.getQuotePrecision(), mDimension, mFont, mDefaultQuoteColor));
                txtBid.setText(MiscUtils.quoteValueToSpannableString(
                        mQuote.getBid(), mAsset.getQuotePrecision(), mDimension, mFont, mDefaultQuoteColor));
            }
        };
    }

    /**
     * Earlier pending resets are removed before posting, so a quick run of price changes restarts
     * the 500 ms window instead of stacking several resets.
     */
    private void launchTimerForChangingColor() {
        if (mChangeColorHandler == null) {
            mChangeColorHandler = new Handler();
        }
        mChangeColorHandler.removeCallbacks(mChangeColorRunnable);
        mChangeColorHandler.postDelayed(mChangeColorRunnable, 500);
    }

    /**
     * The spread is shown without a trailing ".0": 2.0 becomes "2", while 1.5 stays "1.5".
     */
    private void updateAssets() {
        mAsset = getDataManager().getAssets().get(mSymbol);

        txtSpread.setText(String.valueOf(mAsset.getSpread()).replaceAll("\\.0$", ""));
    }

    private void setPlusMinusEditTextStyle(AmountEditMinusPlus minusPlusEditText) {
        float fontSize = mContext.getResources().getDimension(R.dimen.asset_amount_limit_count_font_size);

        minusPlusEditText.setFontSize(fontSize);
    }

    private AssetFieldListener getListener() {
        return mListener;
    }

    /**
     * The given fragment must implement AssetFieldListener or the cast throws ClassCastException;
     * order clicks, focus changes and helper closing are all reported to it.
     */
    @Override
    public void setListener(Fragment fr) {
        this.mListener = (AssetFieldListener) fr;
    }

    /**
     * While the amount field has focus, the result is the bottom of the buy/sell container plus
     * the sell button's end margin, for example 400 + 16 = 416; otherwise it is 0.
     */
    @Override
    public int getTopKeyboardViewLocation() {
        if (minusPlusAmount != null && minusPlusAmount.hasFocus() && getView() != null) {
            return vgBuySellContainer.getBottom() + ((LinearLayout.LayoutParams) vgSell.getLayoutParams()).getMarginEnd();
        }

        return 0;
    }

    /**
     * Returns the amount field, buy button and sell button, in that order.
     */
    public ArrayList<View> getGhostElements() {
        ArrayList<View> ghostElements = new ArrayList<>();

        ghostElements.add(minusPlusAmount);
        ghostElements.add(vgBuy);
        ghostElements.add(vgSell);

        return ghostElements;
    }
}
