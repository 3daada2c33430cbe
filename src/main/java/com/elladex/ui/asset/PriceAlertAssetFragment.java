/*
 * Lets the user view, set, change or remove two price alerts for one symbol: one above the market
 * and one below it, each entered in a plus/minus edit field. onCreate reads the symbol and looks
 * up its asset and quote in the data manager. onViewCreated sets each field's step, bounds and
 * precision from the quote, installs validation rules on either side of the mid price and prefills
 * any active stored alerts. Edits record a per-side rate and changed flag and enable the button; a
 * tap validates, then creates, modifies or closes alerts through the app manager. While visible,
 * the fragment listens for symbol, quote and alert notifications, and -1 throughout means "no
 * value".
 */
package com.elladex.ui.asset;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elladex.R;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.listeners.AssetFieldListener;
import com.elladex.listeners.AssetFragmentInterface;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.listeners.LoginDialogListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Asset;
import com.elladex.models.PriceAlert;
import com.elladex.models.Quote;
import com.elladex.models.ValidationRule;
import com.elladex.models.enums.PriceAlertDirection;
import com.elladex.models.enums.PriceAlertStatus;
import com.elladex.ui.auth.AuthenticationDialog;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.views.CancelablePlusMinusEditText;
import com.elladex.ui.views.SmartButton;
import com.elladex.ui.views.SmartQuoteTextView;
import com.elladex.ui.views.SmartTextView;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PriceAlertAssetFragment extends BaseFragment implements NotificationReceivedListener,
        ConnectorCallListener, AssetFragmentInterface {

    /**
     * Bundle keys for the two field values and the button's enabled state, written in
     * onSaveInstanceState and read in onViewStateRestored.
     */
    private static final String PLUS_MINUS_ABOVE_KEY = "PLUS_MINUS_ABOVE_KEY";
    private static final String PLUS_MINUS_BELOW_KEY = "PLUS_MINUS_BELOW_KEY";
    private static final String BTN_SET_PRICE_ALERT_KEY = "BTN_SET_PRICE_ALERT_KEY";
    private CancelablePlusMinusEditText plusMinusAbove, plusMinusBelow;
    private SmartTextView tvAmountAboveLabel, tvAmountBelowLabel;
    private SmartButton btnSetPriceAlert;
    private SmartQuoteTextView quoteTV;
    private String mSymbol;
    private Asset mAsset;
    private Quote mQuote;
    private AssetFieldListener listener;

    /**
     * Starting precision, used until updatePrecision finds fractional digits in the mid string.
     */
    private final int DEFAULT_PRECISION = 3;
    private PriceAlert mAbovePriceAlert;
    private PriceAlert mBelowPriceAlert;
    /**
     * Rate last entered on each side; -1 after a clear or cancel, which setPriceAlert reads as
     * "close the stored alert".
     */
    private double mAboveAlertRate;
    private double mBelowAlertRate;
    /**
     * Set by the value-change listeners and reset by setPriceAlerts just before sending; only a
     * side whose flag is set is validated as its own field and sent.
     */
    private boolean mAbovePriceAlertValueChanged = false;
    private boolean mBelowPriceAlertValueChanged = false;
    /**
     * Number of fractional digits shown and accepted by both fields, and used for the fractional
     * part of the maximum allowed value.
     */
    private int mPrecision = DEFAULT_PRECISION;

    /**
     * Packs the symbol and amount into the arguments; initArguments reads the symbol back under
     * the same key.
     */
    public static PriceAlertAssetFragment newInstance(String symbol, double amount) {
        PriceAlertAssetFragment priceAlertAssetFragment = new PriceAlertAssetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra.symbol", symbol);
        bundle.putDouble("extra.amount", amount);
        priceAlertAssetFragment.setArguments(bundle);
        return priceAlertAssetFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves mAsset and mQuote here because onViewCreated dereferences both before any
        // notification arrives.
        initArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.price_alert_asset_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvAmountAboveLabel = (SmartTextView) view.findViewById(R.id.tvAmountAboveLabel);
        plusMinusAbove = (CancelablePlusMinusEditText) view.findViewById(R.id.plusMinusAbove);
        tvAmountBelowLabel = (SmartTextView) view.findViewById(R.id.tvAmountBelowLabel);
        plusMinusBelow = (CancelablePlusMinusEditText) view.findViewById(R.id.plusMinusBelow);
        quoteTV =
                (SmartQuoteTextView) view.findViewById(R.id.priceAlertAssetQuoteTextView);
        // Runs before the fields are configured so that mPrecision is already taken from the
        // current mid when getMaxAllowedValue and the init methods read it.
        updateQuotes();
        setPlusMinusEditTextStyle(plusMinusAbove);
        setPlusMinusEditTextStyle(plusMinusBelow);
        // Step size for the plus/minus buttons, taken from the asset's quote precision: a quote
        // precision of 4 gives 1 / 10^4 = 0.0001.
        double jump = 1 / Math.pow(10, mAsset.getQuotePrecision());
        double minAllowedValue = 0;
        double maxAllowedValue = getMaxAllowedValue();
        initPlusMinusAbove(jump, minAllowedValue, maxAllowedValue);
        initPlusMinusBelow(jump, minAllowedValue, maxAllowedValue);
        updateValidationRules();
        btnSetPriceAlert = (SmartButton) view.findViewById(R.id.btnSetPriceAlert);
        btnSetPriceAlert.setOnClickListener(view1 -> checkValidations());
        // Prefills the fields from any active stored alerts for this symbol.
        initPriceAlerts();
        // Disabling last makes the button start off whatever the prefill did, so only a later user
        // edit turns it on.
        setButtonState(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        NotificationsManager notificationManager =
                getNotificationsManager();
        if (isVisibleToUser) {
            if (mSymbol == null) {
                initArguments();
            }
            notificationManager.on(NotificationsManager.NotificationType.Symbol, mSymbol, this);
            notificationManager.on(NotificationsManager.NotificationType.PriceAlerts, mSymbol, this);
            notificationManager.on(NotificationsManager.NotificationType.Quotes, this);
        } else {
            if (mSymbol != null) {
                notificationManager.off(NotificationsManager.NotificationType.Symbol, mSymbol, this);
                notificationManager.off(NotificationsManager.NotificationType.PriceAlerts, mSymbol, this);
                notificationManager.off(NotificationsManager.NotificationType.Quotes, this);
            }

            if (plusMinusAbove != null && plusMinusBelow != null) {
                clearFocus();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        double plusMinusAboveValue = plusMinusAbove.getCurrentEditTextValue();
        double plusMinusBelowValue = plusMinusBelow.getCurrentEditTextValue();
        if (plusMinusAboveValue != -1) {
            outState.putDouble(PLUS_MINUS_ABOVE_KEY, plusMinusAboveValue);
        }
        if (plusMinusBelowValue != -1) {
            outState.putDouble(PLUS_MINUS_BELOW_KEY, plusMinusBelowValue);
        }
        outState.putBoolean(BTN_SET_PRICE_ALERT_KEY, btnSetPriceAlert.isEnabled());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            double plusMinusAboveValue = savedInstanceState.getDouble(PLUS_MINUS_ABOVE_KEY, -1);
            double plusMinusBelowValue = savedInstanceState.getDouble(PLUS_MINUS_BELOW_KEY, -1);
            double priceAlertAboveRate =
                    mAbovePriceAlert != null && mAbovePriceAlert.getStatus() == PriceAlertStatus.Active ?
                    mAbovePriceAlert.getAlertRate() : -1;
            double priceAlertBelowRate =
                    mBelowPriceAlert != null && mBelowPriceAlert.getStatus() == PriceAlertStatus.Active ?
                    mBelowPriceAlert.getAlertRate() : -1;
            if (plusMinusAboveValue != -1) {
                plusMinusAbove.setValue(plusMinusAboveValue);
                mAboveAlertRate = plusMinusAboveValue;
                mAbovePriceAlertValueChanged = plusMinusAboveValue != priceAlertAboveRate;
                plusMinusAbove.setEditState(mAbovePriceAlertValueChanged);
            } else {
                plusMinusAbove.clearValue();
            }
            if (plusMinusBelowValue != -1) {
                plusMinusBelow.setValue(plusMinusBelowValue);
                mBelowAlertRate = plusMinusBelowValue;
                mBelowPriceAlertValueChanged =
                        plusMinusBelowValue != priceAlertBelowRate;
                plusMinusBelow.setEditState(mBelowPriceAlertValueChanged);
            } else {
                plusMinusBelow.clearValue();
            }
            setButtonState(savedInstanceState.getBoolean(BTN_SET_PRICE_ALERT_KEY));
            plusMinusAbove.checkValidations(ValidationRule.ValidationTiming.ON_REQUEST);
            plusMinusBelow.checkValidations(ValidationRule.ValidationTiming.ON_REQUEST);
        }
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType notificationType) {
        switch (notificationType) {
            case Symbol:
                updateAsset();
                break;
            case Quotes:
                // Before onViewCreated there is no view to update; onViewCreated reads the quote.
                if (quoteTV != null) {
                    updateQuotes();
                }
                break;
            case PriceAlerts:
                // A price alert update ends any pending request, so the loading panel shown by
                // setPriceAlert is hidden even before the view exists.
                AssetFieldListener priceAlertFragmentListener = getListener();
                if (priceAlertFragmentListener != null) {
                    priceAlertFragmentListener.onSetLoadingPanelVisibility(false);
                }
                // plusMinusAbove is null until onViewCreated, and updatePriceAlerts writes to both
                // fields.
                if (plusMinusAbove != null) {
                    updatePriceAlerts();
                }
                break;
        }
    }

    @Override
    public void onConnectorCallDone(ConnectorResponse connectorResponse) {
        AssetFieldListener connectorCallListener = getListener();
        if (connectorCallListener != null) {
            connectorCallListener.onSetLoadingPanelVisibility(false);
        }

        if (connectorResponse.getError() != null && connectorCallListener != null) {
            connectorCallListener.showError(connectorResponse.getError().getMessage());
        }
    }

    /**
     * Requires arguments holding the symbol; asset and quote come from data manager maps keyed by
     * that symbol and are refreshed later by updateAsset and updateQuotes.
     */
    public void initArguments() {
        mSymbol = getArguments().getString("extra.symbol");
        mAsset = getDataManager().getAssets().get(mSymbol);
        mQuote = getDataManager().getQuotes().get(mSymbol);
    }

    private void setPlusMinusEditTextStyle(CancelablePlusMinusEditText plusMinusEditText) {
        // Both fields use the same font size, read from a dimension resource.
        plusMinusEditText.setFontSize(mContext.getResources().getDimension(R.dimen.asset_price_alert_set_rate_font_size));
    }

    // All-nines value with one more integer digit than the mid price, plus the fractional digits
    private double getMaxAllowedValue() {
        // Example: mid "123.45" with mPrecision 2 gives integer part "123", then "999", then
        // "9999", then 9999 + (1 - 0.01) = 9999.99. A mid without a dot keeps the whole string as
        // the integer part; with mPrecision 0 nothing fractional is added.
        String mid = mQuote.getMid();
        String[] parts = mid.split("\\.");
        mid = parts[0];
        mid = mid.replaceAll("\\d", "9");
        double maxAllowedValue = Double.valueOf(mid + "9");
        if (mPrecision != 0) {
            maxAllowedValue += 1 - 1 / Math.pow(10, mPrecision);
        }
        return maxAllowedValue;
    }

    private void initPlusMinusAbove(double jump, double minAlloweValue, double maxAllowedValue) {
        // Both start values are the current mid, so stepping from an empty field begins at the
        // market price. The digit limit is one more than ValidationUtils.getDigitCount reports for
        // the mid, which fits the extra integer digit allowed by the maximum value.
        Double mid = Double.valueOf(mQuote.getMid());
        plusMinusAbove.setStartMaxValue(mid);
        plusMinusAbove.setStartMinValue(mid);
        plusMinusAbove.setJump(jump);
        plusMinusAbove.setMinAllowedValue(minAlloweValue);
        plusMinusAbove.setMaxAllowedValue(maxAllowedValue);
        plusMinusAbove.setPrecision(mPrecision);
        plusMinusAbove.setDigitCountAllowed(ValidationUtils.getDigitCount(mid) + 1);
        // Invalid input turns the above label to the negative color and disables the button;
        // becoming valid restores the label color but leaves the button alone, so only a later
        // value change enables it again.
        plusMinusAbove.setValidationListener(new FieldValidationListener() {
            @Override
            public void onShowValidationError(String message) {
            }

            @Override
            public void onClearValidationError() {

            }

            @Override
            public void onFieldValid() {
                setLabelState(tvAmountAboveLabel, true);
            }

            @Override
            public void onFieldResolved() {

            }

            @Override
            public void onFieldInvalid() {
                setLabelState(tvAmountAboveLabel, false);
                setButtonState(false);
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> validationsAll) {
                setLabelState(tvAmountAboveLabel, false);
                setButtonState(false);
            }
        });
        // Every edit, clear or cancel marks the above side as changed and enables the button;
        // clear and cancel both store -1, which becomes a close request if an alert is stored and
        // nothing otherwise.
        plusMinusAbove.setOnValueChangeListener(
                new CancelablePlusMinusEditText.IValueChangeListener() {
                    @Override
                    public void onValueChanged(double value) {
                        mAboveAlertRate = value;
                        mAbovePriceAlertValueChanged = true;
                        setButtonState(true);
                    }

                    @Override
                    public void onValueCleared() {
                        mAboveAlertRate = -1;
                        mAbovePriceAlertValueChanged = true;
                        setButtonState(true);
                    }

                    @Override
                    public void onValueCanceled() {
                        mAboveAlertRate = -1;
                        mAbovePriceAlertValueChanged = true;
                        setButtonState(true);
                    }
                });
    }

    /**
     * Same setup as initPlusMinusAbove, but it drives the below field, its label and the below
     * rate and changed flag.
     */
    private void initPlusMinusBelow(double jump, double minAlloweValue, double maxAllowedValue) {
        Double mid = Double.valueOf(mQuote.getMid());
        plusMinusBelow.setStartMaxValue(mid);
        plusMinusBelow.setStartMinValue(mid);
        plusMinusBelow.setJump(jump);
        plusMinusBelow.setMinAllowedValue(minAlloweValue);
        plusMinusBelow.setMaxAllowedValue(maxAllowedValue);
        plusMinusBelow.setPrecision(mPrecision);
        plusMinusBelow.setDigitCountAllowed(ValidationUtils.getDigitCount(mid) + 1);
        plusMinusBelow.setValidationListener(new FieldValidationListener() {
            @Override
            public void onShowValidationError(String message) {
            }

            @Override
            public void onClearValidationError() {

            }

            @Override
            public void onFieldValid() {
                setLabelState(tvAmountBelowLabel, true);
            }

            @Override
            public void onFieldResolved() {

            }

            @Override
            public void onFieldInvalid() {
                setLabelState(tvAmountBelowLabel, false);
                setButtonState(false);
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> validationsAll) {
                setLabelState(tvAmountBelowLabel, false);
                setButtonState(false);
            }
        });
        plusMinusBelow.setOnValueChangeListener(
                new CancelablePlusMinusEditText.IValueChangeListener() {
                    @Override
                    public void onValueChanged(double value) {
                        mBelowAlertRate = value;
                        mBelowPriceAlertValueChanged = true;
                        setButtonState(true);
                    }

                    @Override
                    public void onValueCleared() {
                        mBelowAlertRate = -1;
                        mBelowPriceAlertValueChanged = true;
                        setButtonState(true);
                    }

                    @Override
                    public void onValueCanceled() {
                        mBelowAlertRate = -1;
                        mBelowPriceAlertValueChanged = true;
                        setButtonState(true);
                    }
                });
    }

    private void setButtonState(boolean enabled) {
        btnSetPriceAlert.setEnabled(enabled);
    }

    private void setLabelState(SmartTextView smartTextView, boolean valid) {
        // Valid input uses the normal label color; invalid input uses the brand negative color.
        smartTextView.setTextColor(valid ?
                getResources().getColor(R.color.label_title_color) :
                getResources().getColor(R.color.brand_negative));
    }

    private void updateValidationRules() {
        // Rebuilds both rules from the live bid and ask on every quote update, so the allowed
        // ranges follow the market; for example bid 1.1000 and ask 1.1002 give a mid of 1.1001.
        double bid = mQuote.getBidValue();
        double ask = mQuote.getAskValue();
        double mid = bid * 0.5 + ask * 0.5;
        // The above rule bounds the value between the mid and Double.MAX_VALUE with
        // BETWEEN_EXCLUSIVE, so an above alert must be higher than the current mid.
        ValidationRule validationRuleAbove = new ValidationRule(ValidationRule.ValidationName.PRICE_ALERT,
                mid,
                Double.MAX_VALUE,
                ValidationRule.ValidationAct.BETWEEN_EXCLUSIVE,
                ValidationRule.ValidationTiming.ON_REQUEST, R.string.mo_error_validation_amount_min,
                R.string.mo_error_validation_amount_max,
                false);
        ArrayList<ValidationRule> validationsAbove = new ArrayList<>();
        validationsAbove.add(validationRuleAbove);
        plusMinusAbove.setValidationArray(validationsAbove);
        // Double.MIN_VALUE is the smallest positive double, not the most negative, so a below
        // alert must be positive and under the mid.
        ValidationRule validationRuleBelow = new ValidationRule(ValidationRule.ValidationName.PRICE_ALERT,
                Double.MIN_VALUE,
                mid,
                ValidationRule.ValidationAct.BETWEEN_EXCLUSIVE,
                ValidationRule.ValidationTiming.ON_REQUEST, R.string.mo_error_validation_amount_min,
                R.string.mo_error_validation_amount_max,
                false);
        ArrayList<ValidationRule> validationsBelow = new ArrayList<>();
        validationsBelow.add(validationRuleBelow);
        plusMinusBelow.setValidationArray(validationsBelow);
    }

    private void updateAsset() {
        // Refreshes only the cached asset; the field steps and bounds set in onViewCreated keep
        // their values.
        mAsset = getDataManager().getAssets().get(mSymbol);
    }

    private void updateQuotes() {
        // Callers need quoteTV to exist. The fields' bounds and precision are not reset here; only
        // the quote text, mPrecision and the validation rules follow the new quote.
        mQuote = getDataManager().getQuotes().get(mSymbol);
        quoteTV.updateQuotes(mAsset, mQuote);
        updatePrecision();
        updateValidationRules();
    }

    private void updatePrecision() {
        String mid = mQuote.getMid();
        String[] parts = mid.split("\\.");
        // The precision is the number of fractional digits in the mid string, so "1.23456" gives
        // 5. If there is no fractional part, the previous precision is kept.
        if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
            mPrecision = parts[1].length() != 0 ? parts[1].length() : DEFAULT_PRECISION;
        }
    }

    private void initPriceAlerts() {
        // Collects this symbol's alert for each direction, active or not. If several alerts match
        // one direction, the last one in the HashMap's unspecified iteration order wins. A stored
        // inactive alert is still kept, so a later edit on that side modifies it rather than
        // creating a new one.
        PriceAlert priceAlert;
        for (Map.Entry<String, PriceAlert> priceAlertEntry :
                getDataManager().getPriceAlerts().entrySet()) {
            priceAlert = priceAlertEntry.getValue();
            if (priceAlert.getSymbol().equals(mSymbol)) {
                if (priceAlert.getDirection() == PriceAlertDirection.AboveMarket) {
                    mAbovePriceAlert = priceAlert;
                } else if (priceAlert.getDirection() == PriceAlertDirection.BelowMarket) {
                    mBelowPriceAlert = priceAlert;
                }
            }
        }
        setDefaultValues();
    }

    private void setDefaultValues() {
        // Only active alerts prefill a field; otherwise the field stays empty.
        if (mAbovePriceAlert != null && mAbovePriceAlert.getStatus() == PriceAlertStatus.Active) {
            plusMinusAbove.setValue(mAbovePriceAlert.getAlertRate());
        }
        if (mBelowPriceAlert != null && mBelowPriceAlert.getStatus() == PriceAlertStatus.Active) {
            plusMinusBelow.setValue(mBelowPriceAlert.getAlertRate());
        }
    }

    private void updatePriceAlerts() {
        // First pass copies every active alert for this symbol into its side and field. Second
        // pass drops a stored alert whose id is no longer a key in the map and clears its field;
        // an alert that is still present but inactive is kept with its field unchanged.
        HashMap<String, PriceAlert> priceAlerts = getDataManager().getPriceAlerts();
        for (Map.Entry<String, PriceAlert> entry : priceAlerts.entrySet()) {
            PriceAlert priceAlert = entry.getValue();
            if (priceAlert.getSymbol().equals(mSymbol) && priceAlert.getStatus() == PriceAlertStatus.Active) {
                if (priceAlert.getDirection() == PriceAlertDirection.AboveMarket) {
                    mAbovePriceAlert = priceAlert;
                    plusMinusAbove.setValue(priceAlert.getAlertRate());
                } else if (priceAlert.getDirection() == PriceAlertDirection.BelowMarket) {
                    mBelowPriceAlert = priceAlert;
                    plusMinusBelow.setValue(priceAlert.getAlertRate());
                }
            }
        }

        if (mAbovePriceAlert != null && !priceAlerts.containsKey(mAbovePriceAlert.getId())) {
            mAbovePriceAlert = null;
            plusMinusAbove.clearValue();
        }
        if (mBelowPriceAlert != null && !priceAlerts.containsKey(mBelowPriceAlert.getId())) {
            mBelowPriceAlert = null;
            plusMinusBelow.clearValue();
        }
        // Tells the parent whether either side still holds an alert.
        if (getListener() != null) {
            getListener()
                    .onPriceAlertExist(mAbovePriceAlert != null || mBelowPriceAlert != null);
        }
    }

    private void checkValidations() {
        // The above side starts valid, so a side that is unchanged or cleared never blocks
        // sending.
        boolean aboveValid = true;
        boolean belowValid;

        // Example: with the mid at 1.30 the user changes the above field to 1.25; the exclusive
        // rule fails, aboveValid is false, belowValid becomes false and no request is sent for
        // either side.
        if (mAbovePriceAlertValueChanged && mAboveAlertRate != -1) {
            aboveValid = plusMinusAbove.checkIfValid(ValidationRule.ValidationTiming.ON_REQUEST);
        }
        // Rules for the below side: a changed below side needs a valid above side, and its own
        // check unless it was cleared. An unchanged below side takes the above result. Only this
        // combined flag decides whether anything is sent.
        if (mBelowPriceAlertValueChanged) {
            belowValid = aboveValid && (mBelowAlertRate == -1 || plusMinusBelow
                    .checkIfValid(ValidationRule.ValidationTiming.ON_REQUEST));
        } else {
            belowValid = aboveValid;
        }
        if (belowValid) {
            setPriceAlerts();
        }
    }

    private void setPriceAlerts() {
        // Guests are shown the login dialog and nothing is sent; the cast requires the hosting
        // activity to implement LoginDialogListener.
        if (MiscUtils.getApp(mContext).getStateManager().getIsGuest()) {
            MiscUtils.getApp(mContext).getDialogManager()
                 .showAuthenticationDialog(getActivity(), AuthenticationDialog.AuthenticationType.Login,
                        (LoginDialogListener) getActivity());
        } else {
            // Each flag is reset before its request, so a second tap sends that side again only
            // after another edit.
            if (mAbovePriceAlertValueChanged) {
                mAbovePriceAlertValueChanged = false;
                setPriceAlert(mAbovePriceAlert, mAboveAlertRate);
            }
            if (mBelowPriceAlertValueChanged) {
                mBelowPriceAlertValueChanged = false;
                setPriceAlert(mBelowPriceAlert, mBelowAlertRate);
            }
            // After sending, the button stays disabled and the keyboard is hidden until the next
            // edit.
            setButtonState(false);
            clearFocus();
        }
    }

    private void clearFocus() {
        // Hides the soft keyboard, then releases focus from whichever field holds it.
        LayoutUtils.hideSoftKeyboard(getActivity());
        if (plusMinusAbove.hasFocus()) {
            plusMinusAbove.releaseFocus();
        }
        if (plusMinusBelow.hasFocus()) {
            plusMinusBelow.releaseFocus();
        }
    }

    private void setPriceAlert(PriceAlert priceAlert, double alertRate) {
        // A field cleared where no alert is stored has nothing to send.
        if (priceAlert == null && alertRate == -1) {
            return;
        }
        // Each request shows the loading panel and closes the helper; onConnectorCallDone or a
        // price alert notification hides the panel again.
        if (getListener() != null) {
            getListener().onSetLoadingPanelVisibility(true);
            getListener().closeHelper();
        }
        // Choices: no stored alert and a rate of 1.25 creates one; a stored alert and -1 closes it
        // by id; a stored alert and 1.25 modifies its rate. A rate of exactly 0 sends no request.
        if (alertRate != 0) {
            if (priceAlert == null) {
                // A new alert carries the current mid, parsed from the quote string, along with
                // the chosen rate.
                getAppManager().createPriceAlert(getActivity(), mSymbol, Double.valueOf(mQuote.getMid()), alertRate, this);
            } else if (alertRate == -1) {
                getAppManager().closePriceAlert(getActivity(), priceAlert.getId(), this);
            } else {
                getAppManager().modifyPriceAlert(getActivity(), priceAlert.getId(), alertRate, this);
            }
        }
    }

    /**
     * Null until setListener is called, which is why every caller checks it first.
     */
    private AssetFieldListener getListener() {
        return listener;
    }

    @Override
    public void setListener(Fragment fragment) {
        this.listener = (AssetFieldListener) fragment;
    }

    /**
     * Returns both fields and the button; each entry is null if this runs before onViewCreated.
     */
    public ArrayList<View> getGhostElements() {
        ArrayList<View> ghostViewsList = new ArrayList<View>();
        ghostViewsList.add(plusMinusAbove);
        ghostViewsList.add(plusMinusBelow);
        ghostViewsList.add(btnSetPriceAlert);
        return ghostViewsList;
    }
}
