/*
 * Loads an open position by id, fills its stop loss and take profit fields, checks each checked
 * field against an allowed range and sends them with modifyPosition. Each field holds either an
 * amount in the account currency or a rate. Switching the type converts the shown value through
 * AssetsUtils, using the position's open rate and amount and the quote's getNbc2AbcValue. While
 * resumed, the screen listens for symbol and positions notifications: symbol updates reload the
 * asset and quote and recompute both ranges, and positions updates refill the fields the user has
 * not touched. The account's mandatory SL/TP requirements decide which checkboxes can be
 * unchecked, when Set is enabled and whether the close button shows.
 */
package com.elladex.ui.trading.positions;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elladex.Constants;
import com.elladex.R;
import com.elladex.api.responses.AccountStatusUpdateResponseData;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.OpenPositionResponseData;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.ErrorDismissedListener;
import com.elladex.managers.DataManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Asset;
import com.elladex.models.Order;
import com.elladex.models.Position;
import com.elladex.models.Quote;
import com.elladex.models.TradingSettings;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.models.feed.FeedEvent;
import com.elladex.models.feed.TradingSignalFeedEvent;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.enums.AmountRateEnum;
import com.elladex.ui.trading.SlTpValueType;
import com.elladex.ui.views.AmountRateEditText;
import com.elladex.ui.views.BaseErrorView;
import com.elladex.ui.views.EditPositionKeyboardHelperView;
import com.elladex.ui.views.FieldError;
import com.elladex.utils.AssetsUtils;
import com.elladex.utils.KeyboardHelper;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;

import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.RangesKt;

/**
 * Edits the stop loss and take profit of an open position, found by the "extra.positionId" extra
 * (its display id), and sends them with modifyPosition. Opened for a position just taken from a
 * trading signal ("extra.signalId"), the signal's stop loss and take profit rates are offered.
 * A successful edit returns result 1001 with the position's display id.
 */
public class EditPositionActivity extends BaseActivity implements ConnectorCallListener, ErrorDismissedListener, KeyboardHelper.OnKeyboardActionsListener {

    /**
     * Key into the open positions map, looked up again on each positions notification.
     */
    private String mPositionId;
    private boolean isNewPosition; // The screen is open just after the position was opened
    /**
     * Replaced on each positions notification. It is null only when onCreate stopped early, which
     * onResume and onPause check.
     */
    private Position mPosition;
    /**
     * Asset and quote of the position's symbol, reloaded by updateContentWithSymbolData. Every
     * range, conversion and rate precision reads them.
     */
    private Asset mAsset;
    private Quote mQuote;
    /**
     * Set only when the signal id extra names a TradingSignalFeedEvent. Its rates fill fields for
     * which the position has no value.
     */
    private TradingSignalFeedEvent mSignal;

    private BaseErrorView mErrorView;
    private TextView tvSlValuesRange, tvTpValuesRange;
    private Button btnSet, btnCloseDialog;
    private CheckBox cbPositionStopLoss, cbPositionTakeProfit;
    private AmountRateEditText amountRateStopLoss, amountRateTakeProfit;
    private FieldError amountRateStopLossFieldError, amountRateTakeProfitFieldError;
    private KeyboardHelper mKeyboardHelper;
    /**
     * Strip shown with the soft keyboard. It gives the allowed range for the focused field.
     */
    private EditPositionKeyboardHelperView mLossProfitKeyboardHelperView;

    /**
     * Set on the first key press in the matching field. From then on, position updates no longer
     * replace that field's value.
     */
    private boolean stopLossChanged = false;
    private boolean takeProfitChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_position_activity);

        Bundle extras = getIntent().getExtras();
        mPositionId = extras.getString(Constants.Extras.EXTRA_POSITION_ID);
        isNewPosition = extras.getBoolean("extra.newPosition");
        // The position must still be open. If it has closed, the activity finishes before any view
        // is set up.
        mPosition = getDataManager().getOpenPositions().get(mPositionId);
        if (mPosition == null) {
            finish();
            return;
        }
        // mAsset and mQuote are loaded here because the rate precision in the field setup and
        // every range read them.
        updateContentWithSymbolData();

        String signalId = extras.getString(Constants.Extras.EXTRA_SIGNAL_ID);
        // A missing event or one of another kind leaves mSignal null, and the fields then fall
        // back to the position or the default.
        if (signalId != null) {
            FeedEvent signal = getDataManager().getEvent(signalId);
            if (signal instanceof TradingSignalFeedEvent) {
                mSignal = (TradingSignalFeedEvent) signal;
            }
        }

        mKeyboardHelper = new KeyboardHelper(this);
        // Keyboard open and close callbacks drive the helper strip and validation. onDestroy
        // unregisters them.
        mKeyboardHelper.registerForKeyboard(this);

        mLossProfitKeyboardHelperView = findViewById(R.id.lossProfitKeyboardHelperView);
        // Hidden until a stop loss or take profit field takes focus.
        mLossProfitKeyboardHelperView.setVisibility(View.GONE);

        mErrorView = findViewById(R.id.errorView);
        mErrorView.setLayoutResource(R.layout.edit_order_error);
        mErrorView.setListener(this);
        // Hidden until a server error arrives or the edit fails.
        mErrorView.setVisibility(View.GONE);

        registerLoadingPanel();

        ((TextView) findViewById(R.id.tvEditPositionTitle)).setText(getResourceManager().getResource(this, R.string.mo_edit_position_title));
        ((TextView) findViewById(R.id.txtAssetName)).setText(mAsset.getName());
        ((TextView) findViewById(R.id.tvDirection)).setText(getResourceManager().getPositionDirection(this, mPosition));
        ((TextView) findViewById(R.id.tvEditPositionAmountLabel)).setText(getResourceManager().getResource(this, R.string.mo_amount));
        ((TextView) findViewById(R.id.tvEditPositionAmount)).setText(MiscUtils.formatNumericIntegerString(mPosition.getAmount()));
        ((TextView) findViewById(R.id.tvEditPositionOpenRateLabel)).setText(getResourceManager().getResource(this, R.string.mo_edit_position_open_rate));
        ((TextView) findViewById(R.id.tvEditPositionOpenRate)).setText(String.valueOf(mPosition.getPrice()));
        tvSlValuesRange = findViewById(R.id.tvSlValuesRange);
        tvTpValuesRange = findViewById(R.id.tvTpValuesRange);

        btnCloseDialog = findViewById(R.id.btn_close);
        btnCloseDialog.setOnClickListener((onCloseClickListener) -> onBackPressed());

        btnSet = findViewById(R.id.btnSet);
        btnSet.setText(getResourceManager().getResource(this, R.string.mo_edit_position_set));
        // The keyboard and strip are hidden first, and then both fields are validated before the
        // request is sent.
        btnSet.setOnClickListener((onSetClickListener) -> {
            hideKeyboard();
            doModifyPosition();
        });

        cbPositionStopLoss = findViewById(R.id.cbPositionStopLoss);
        cbPositionTakeProfit = findViewById(R.id.cbPositionTakeProfit);
        amountRateStopLossFieldError = findViewById(R.id.amountRateStopLossFieldError);
        amountRateTakeProfitFieldError = findViewById(R.id.amountRateTakeProfitFieldError);
        // Fields must exist before initValues fills them and before setupMandatorySlTpUi checks
        // whether they are empty.
        initAmountRateStopLoss();
        initAmountRateTakeProfit();

        clearErrors();
        // Must come before setupMandatorySlTpUi, which checks a box only when its field was filled
        // or its side is mandatory.
        initValues();
        setupMandatorySlTpUi();
        // Type toggles are wired last, after initValues has set each field's starting type from
        // the saved defaults.
        setSlTpValueTypeChangeListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when onCreate finished early for a missing position.
        if (mPosition == null) {
            return;
        }

        // Symbol updates bring new quotes for the ranges, and positions updates bring the
        // position's own changes. onPause turns both off.
        getNotificationsManager().on(NotificationsManager.NotificationType.Symbol, mPosition.getSymbol(), this);
        getNotificationsManager().on(NotificationsManager.NotificationType.Positions, this);

        getApp().getTracker().trackOpenScreen(7);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPosition == null) {
            return;
        }

        getNotificationsManager().off(NotificationsManager.NotificationType.Symbol, mPosition.getSymbol(), this);
        getNotificationsManager().off(NotificationsManager.NotificationType.Positions, this);
    }

    @Override
    public void onBackPressed() {
        // Opened as part of the "new position" process, the screen is left only through Set.
        if (isNewPosition) {
            return;
        }
        super.onBackPressed();
        // Runs after super, giving back its own slide-down exit animation.
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_down);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early for a missing position.
        if (mKeyboardHelper != null) {
            mKeyboardHelper.unregisterForKeyboard();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_up);
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType type) {
        super.onNotificationReceived(type);
        switch (type) {
            case Symbol:
                // Asset and quote are reloaded before the ranges, so both ranges use the new
                // prices.
                updateContentWithSymbolData();
                updateSlTpRangeValues(SlTpValueType.STOP_LOSS);
                updateSlTpRangeValues(SlTpValueType.TAKE_PROFIT);
                break;
            case Positions:
                // A position closed meanwhile (e.g. by its stop loss) can no longer be edited.
                Position position = getDataManager().getOpenPositions().get(mPositionId);
                if (position == null) {
                    finish();
                    return;
                }
                // The refreshed position is stored before the fields are refilled from it.
                mPosition = position;
                // Each field keeps its current type. Fields the user typed into or is editing are
                // skipped inside updateCurrentSlTpValue.
                updateSlTpValues(amountRateStopLoss.getValueType(), amountRateTakeProfit.getValueType());
                break;
            default:
                break;
        }
    }

    // Set SL/TP UI according to the mandatory SL/TP requirements
    private void setupMandatorySlTpUi() {
        AccountStatusUpdateResponseData.MandatorySlTpRequirements requirements = getDataManager().getSlTpRequirements();
        // A side is mandatory only when the account requires it and the asset's leverage reaches
        // minLeverage. With a minLeverage of 10, an asset at leverage 5 leaves both sides
        // optional.
        boolean isSlMandatory = requirements.slRequired && mAsset.getLeverage() >= requirements.minLeverage;
        boolean isTpMandatory = requirements.tpRequired && mAsset.getLeverage() >= requirements.minLeverage;

        // A mandatory side cannot be unchecked.
        cbPositionStopLoss.setClickable(!isSlMandatory);
        cbPositionTakeProfit.setClickable(!isTpMandatory);

        // Shared by both boxes. Toggling either one enables its field, and Set stays enabled only
        // while every mandatory side is checked.
        CheckBox.OnCheckedChangeListener onCheckedChangedListener = (view, isChecked) -> {
            amountRateStopLoss.setEnabled(cbPositionStopLoss.isChecked());
            amountRateTakeProfit.setEnabled(cbPositionTakeProfit.isChecked());
            btnSet.setEnabled((!isSlMandatory || cbPositionStopLoss.isChecked()) && (!isTpMandatory || cbPositionTakeProfit.isChecked()));
        };
        cbPositionStopLoss.setOnCheckedChangeListener(onCheckedChangedListener);
        cbPositionTakeProfit.setOnCheckedChangeListener(onCheckedChangedListener);

        // A box starts checked when the field has a value (from the position, the signal or the
        // new-position default) or is mandatory.
        cbPositionStopLoss.setChecked(!amountRateStopLoss.isEmpty() || isSlMandatory);
        cbPositionTakeProfit.setChecked(!amountRateTakeProfit.isEmpty() || isTpMandatory);

        // setChecked calls the listener only when the state changes, so the fields are enabled
        // here for boxes that keep their state.
        amountRateStopLoss.setEnabled(cbPositionStopLoss.isChecked());
        amountRateTakeProfit.setEnabled(cbPositionTakeProfit.isChecked());

        // The close button shows only when back can leave the screen, which means the position is
        // not new, and when neither side is mandatory.
        boolean showCloseButton = !isNewPosition && !isSlMandatory && !isTpMandatory;
        btnCloseDialog.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
    }

    // Init listeners for SL & TP type change clicks
    private void setSlTpValueTypeChangeListeners() {
        amountRateStopLoss.setValueTypeClickListener((value, newValueType) ->
                onValueTypeChanged(SlTpValueType.STOP_LOSS, value, newValueType));
        amountRateTakeProfit.setValueTypeClickListener((value, newValueType) ->
                onValueTypeChanged(SlTpValueType.TAKE_PROFIT, value, newValueType));
    }

    /**
     * Gets the value that was shown before the switch, stores the new type as the default,
     * converts a non-empty value and redraws the range in the new type.
     */
    private void onValueTypeChanged(SlTpValueType slTpValueType, double value, AmountRateEnum newValueType) {
        boolean isStopLoss = slTpValueType == SlTpValueType.STOP_LOSS;
        AmountRateEditText valueEditText = isStopLoss ? amountRateStopLoss : amountRateTakeProfit;
        (isStopLoss ? amountRateStopLossFieldError : amountRateTakeProfitFieldError).hide();
        // The chosen type becomes the default for the next edit.
        if (isStopLoss) {
            getStateManager().setDefaultStopLossValueType(getApplicationContext(), newValueType);
        } else {
            getStateManager().setDefaultTakeProfitValueType(getApplicationContext(), newValueType);
        }

        // The old type is read before setValueType replaces it, because the conversion needs both
        // types.
        AmountRateEnum oldValueType = valueEditText.getValueType();
        valueEditText.setValueType(newValueType);
        // An empty field stays empty. Only a shown value is converted.
        if (!valueEditText.isEmpty()) {
            valueEditText.setValue(convertSlTpValue(value, oldValueType, newValueType, slTpValueType));
        }
        updateSlTpRangeValues(slTpValueType);
    }

    private void initAmountRateStopLoss() {
        amountRateStopLoss = findViewById(R.id.amountRateStopLoss);
        amountRateStopLoss.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Rates are typed with the asset's quote precision.
        amountRateStopLoss.setRatePrecision(mAsset.getQuotePrecision());
        amountRateStopLoss.setOnFocusChangeListener((v, hasFocus) -> onSlTpFocusChanged(SlTpValueType.STOP_LOSS, hasFocus));
        // Any key press marks the field as user-edited, so later position updates keep its value.
        amountRateStopLoss.setKeyPressedListener(() -> stopLossChanged = true);
    }

    private void initAmountRateTakeProfit() {
        amountRateTakeProfit = findViewById(R.id.amountRateTakeProfit);
        amountRateTakeProfit.setRatePrecision(mAsset.getQuotePrecision());
        amountRateTakeProfit.setOnFocusChangeListener((v, hasFocus) -> onSlTpFocusChanged(SlTpValueType.TAKE_PROFIT, hasFocus));
        amountRateTakeProfit.setKeyPressedListener(() -> takeProfitChanged = true);
    }

    private void onSlTpFocusChanged(SlTpValueType slTpValueType, boolean hasFocus) {
        // The shared handler for both fields picks the field of the given side.
        AmountRateEditText valueEditText = slTpValueType == SlTpValueType.STOP_LOSS ? amountRateStopLoss : amountRateTakeProfit;
        if (hasFocus) {
            mLossProfitKeyboardHelperView.setVisibility(View.VISIBLE);
            mLossProfitKeyboardHelperView.setTitleType(slTpValueType);
            // The strip's range is computed in the focused field's current type.
            updateKeyboardHelperRangeValues(slTpValueType, valueEditText.getValueType());
            (slTpValueType == SlTpValueType.STOP_LOSS ? amountRateStopLossFieldError : amountRateTakeProfitFieldError).hide();
            valueEditText.clearError();
            toggleActionError(false);
        } else {
            // Leaving a field checks it at once, showing the allowed range when the value is empty
            // or outside it.
            validateSlTpValue(slTpValueType);
        }
    }

    private void doModifyPosition() {
        // The non-short-circuit | runs both validations, so both fields show their errors in one
        // pass.
        if (!validateSlTpValue(SlTpValueType.STOP_LOSS) | !validateSlTpValue(SlTpValueType.TAKE_PROFIT)) {
            return;
        }

        // The position keeps its amount; stop loss and take profit amounts are in the account
        // currency.
        Order order = new Order(OrderType.Market, getStateManager().getActiveAccountGUID(this));
        order.setSLTPCurrency(getStateManager().getActiveAccountCurrency(this));
        order.setQuantity(mPosition.getAmount());

        // Stop loss and take profit are sent only when checked; the field's type decides whether
        // the value goes as an amount or a price.
        if (cbPositionStopLoss.isChecked()) {
            if (amountRateStopLoss.getValueType() == AmountRateEnum.Amount) {
                order.setStopLossAmount(amountRateStopLoss.getValue());
            } else {
                order.setStopLossPrice(amountRateStopLoss.getValue());
            }
        }

        if (cbPositionTakeProfit.isChecked()) {
            if (amountRateTakeProfit.getValueType() == AmountRateEnum.Amount) {
                order.setTakeProfitAmount(amountRateTakeProfit.getValue());
            } else {
                order.setTakeProfitPrice(amountRateTakeProfit.getValue());
            }
        }

        // The loading panel stays up until onConnectorCallDone.
        onSetLoadingPanelVisibility(true);

        // The response comes back through onConnectorCallDone on this activity.
        getAppManager().modifyPosition(this, mPosition.getGUID(), order, this);
    }

    @Override
    public void onConnectorCallDone(ConnectorResponse response) {
        onSetLoadingPanelVisibility(false);

        if (response.getError() != null) {
            // A position closed meanwhile cannot be edited any more.
            if ("POSITION_DOES_NOT_EXIST".equalsIgnoreCase(response.getError().getCode())) {
                finish();
                return;
            }
            // AppManager has already translated the error.
            mErrorView.setError(response.getError().getMessage());
            toggleActionError(true);
        } else {
            OpenPositionResponseData data = (OpenPositionResponseData) response.getData();
            // The returned position goes to DataManager before the result is set and the screen
            // closes.
            getDataManager().loadOpenPosition(data, true);

            Intent intent = new Intent();
            intent.putExtra(Constants.Extras.EXTRA_POSITION_ID, mPosition.getDisplayId());
            setResult(1001, intent);
            finish();
        }
    }

    private void clearErrors() {
        amountRateStopLossFieldError.hide();
        amountRateStopLoss.clearError();
        amountRateTakeProfitFieldError.hide();
        amountRateTakeProfit.clearError();
    }

    private void initValues() {
        updateSlTpValues(getStateManager().getDefaultStopLossValueType(this), getStateManager().getDefaultTakeProfitValueType(this));
    }

    // Validate a stop loss or take profit value against its allowed range
    private boolean validateSlTpValue(SlTpValueType slTpValueType) {
        boolean isStopLoss = slTpValueType == SlTpValueType.STOP_LOSS;
        // An unchecked stop loss or take profit is never sent, so it always passes.
        if (!(isStopLoss ? cbPositionStopLoss : cbPositionTakeProfit).isChecked()) {
            return true;
        }

        // The field and its error label of the checked side are picked together.
        AmountRateEditText valueEditText = isStopLoss ? amountRateStopLoss : amountRateTakeProfit;
        FieldError valueFieldError = isStopLoss ? amountRateStopLossFieldError : amountRateTakeProfitFieldError;

        // Old errors are cleared first, so a field that now passes shows none.
        valueEditText.clearError();
        valueFieldError.hide();

        // Both bounds are in the field's current type, turned into rates when the field shows a
        // rate.
        double firstValue = calculateCurrentMinValue(slTpValueType);
        double secondValue = calculateCurrentMaxValue(slTpValueType);

        // The min and max can come out in either order; both ends are inclusive, and an empty
        // field fails too.
        ClosedFloatingPointRange<Double> allowedRange = RangesKt.rangeTo(Math.min(firstValue, secondValue),
                Math.max(firstValue, secondValue));

        if (valueEditText.isEmpty() || !allowedRange.contains(valueEditText.getValue())) {
            // The message shows the bounds in the same order and precision as the range text under
            // the field.
            Pair<String, String> formattedRangeValues = getFormattedRangeValues(firstValue, secondValue, valueEditText.getValueType());
            HashMap<String, String> params = new HashMap<>();
            params.put("MIN_VALUE", formattedRangeValues.first);
            params.put("MAX_VALUE", formattedRangeValues.second);

            valueEditText.setError();
            valueFieldError.showWithMessage(getResourceManager().getResourceFormatted(this, R.string.mo_choose_between, params));
            return false;
        }

        return true;
    }

    // Update the stop loss and take profit values and their allowed ranges
    private void updateSlTpValues(AmountRateEnum stopLossValueType, AmountRateEnum takeProfitValueType) {
        // Values are filled first, so the ranges are computed in the types just applied to the
        // fields.
        updateCurrentSlTpValue(stopLossValueType, SlTpValueType.STOP_LOSS);
        updateCurrentSlTpValue(takeProfitValueType, SlTpValueType.TAKE_PROFIT);
        updateSlTpRangeValues(SlTpValueType.STOP_LOSS);
        updateSlTpRangeValues(SlTpValueType.TAKE_PROFIT);
    }

    /**
     * The deal rate is the position's open rate, and the market side is the ask for Buy and the
     * bid for Sell.
     */
    private double calculateCurrentMinValue(SlTpValueType slTpValueType) {
        TradingSettings tradingSettings = getDataManager().getTradingSettings();
        AmountRateEditText valueEditText = slTpValueType == SlTpValueType.STOP_LOSS ? amountRateStopLoss : amountRateTakeProfit;
        // The market side is the ask for Buy and the bid for Sell.
        double askBid = mPosition.getSide() == OrderSide.Buy ? mQuote.getAskValue() : mQuote.getBidValue();
        double currentMinValue = AssetsUtils.calculateMinimumSlTp(mPosition.getPrice(), askBid, mPosition, mAsset, mQuote,
                tradingSettings, slTpValueType);
        boolean toGain = AssetsUtils.calculateToGain(mPosition.getSide(), slTpValueType);
        // AssetsUtils gives the bound as an amount. It is turned into a rate when the field shows
        // rates, with toGain taken from the position side and the kind of SL or TP.
        return valueEditText.getValueType() == AmountRateEnum.Rate ? amountToRate(currentMinValue, toGain) : currentMinValue;
    }

    private double calculateCurrentMaxValue(SlTpValueType slTpValueType) {
        DataManager dataManager = getDataManager();
        // Unlike the minimum, the maximum also depends on the account balance.
        double balance = dataManager.getAccountStatus().getBalance();
        AmountRateEditText valueEditText = slTpValueType == SlTpValueType.STOP_LOSS ? amountRateStopLoss : amountRateTakeProfit;
        double currentMaxValue = AssetsUtils.calculateMaximumSlTp(mPosition, mAsset, mQuote, balance, dataManager.getTradingSettings(), slTpValueType);
        boolean toGain = AssetsUtils.calculateToGain(mPosition.getSide(), slTpValueType);
        return valueEditText.getValueType() == AmountRateEnum.Rate ? amountToRate(currentMaxValue, toGain) : currentMaxValue;
    }

    private Pair<String, String> getFormattedRangeValues(double firstValue, double secondValue, AmountRateEnum valueType) {
        // Sorted again here, so the first string is always the smaller bound. For amounts 3.4 and
        // 250 the min gets precision 2 and the max precision 0. For rates both get 2.
        double min = Math.min(firstValue, secondValue);
        double max = Math.max(firstValue, secondValue);
        // Rates, and amounts below 5, get precision 2 and larger amounts get 0.
        int minPrecision = min < 5 || valueType == AmountRateEnum.Rate ? 2 : 0;
        int maxPrecision = max < 5 || valueType == AmountRateEnum.Rate ? 2 : 0;

        String minFormatted = MiscUtils.roundDecimal(min, 0, minPrecision, false);
        String maxFormatted = MiscUtils.roundDecimal(max, 0, maxPrecision, false);
        return Pair.create(minFormatted, maxFormatted);
    }

    // Update the allowed SL or TP range in its text view and in the keyboard helper (if shown for it)
    private void updateSlTpRangeValues(SlTpValueType slTpValueType) {
        AmountRateEditText valueEditText = slTpValueType == SlTpValueType.STOP_LOSS ? amountRateStopLoss : amountRateTakeProfit;
        // Rates carry no currency symbol.
        String currencySymbol = valueEditText.getValueType() == AmountRateEnum.Rate ? "" : getStateManager().getActiveAccountCurrencySymbol(this);
        Pair<String, String> formattedRangeValues = getFormattedRangeValues(calculateCurrentMinValue(slTpValueType),
                calculateCurrentMaxValue(slTpValueType), valueEditText.getValueType());

        // Gives text such as symbol, then 0.50, a dash, then symbol and 250 for amounts, or just
        // the two numbers and a dash for rates.
        String textToSet = currencySymbol + formattedRangeValues.first + " - " + currencySymbol + formattedRangeValues.second;
        (slTpValueType == SlTpValueType.STOP_LOSS ? tvSlValuesRange : tvTpValuesRange).setText(textToSet);

        // The strip is updated only while it shows this side's range.
        if (mLossProfitKeyboardHelperView.getSlTpValueType() == slTpValueType) {
            mLossProfitKeyboardHelperView.setRangeValues(formattedRangeValues.first, formattedRangeValues.second);
        }
    }

    /**
     * Writes to the strip unconditionally, using the type passed in, for the field that has just
     * gained focus.
     */
    private void updateKeyboardHelperRangeValues(SlTpValueType slTpValueType, AmountRateEnum valueType) {
        Pair<String, String> formattedRangeValues = getFormattedRangeValues(calculateCurrentMinValue(slTpValueType),
                calculateCurrentMaxValue(slTpValueType), valueType);
        mLossProfitKeyboardHelperView.setRangeValues(formattedRangeValues.first, formattedRangeValues.second);
    }

    /**
     * Fills a field from the position's own value; without one, from the signal's rate, or for a
     * new position from the default stop loss or take profit. A field the user typed into or is
     * editing is left alone.
     */
    private void updateCurrentSlTpValue(AmountRateEnum valueType, SlTpValueType slTpValueType) {
        boolean isStopLoss = slTpValueType == SlTpValueType.STOP_LOSS;
        AmountRateEditText valueEditText = isStopLoss ? amountRateStopLoss : amountRateTakeProfit;

        if ((isStopLoss ? stopLossChanged : takeProfitChanged) || valueEditText.hasFocus()) {
            return;
        }

        double valueFromPosition = isStopLoss ? mPosition.getStopLossValue() : mPosition.getTakeProfitValue();
        String signalRate = mSignal == null ? null : (isStopLoss ? mSignal.getStopLoss() : mSignal.getTakeProfit());
        CheckBox checkBox = isStopLoss ? cbPositionStopLoss : cbPositionTakeProfit;
        // Double.MIN_VALUE marks "no value".
        double currentValue = Double.MIN_VALUE;
        AmountRateEnum currentValueType = AmountRateEnum.Amount;

        // Sources are tried in order: the position's own value, then the signal's rate, then for a
        // new position a computed default. The default stays typed as Amount.
        if (valueFromPosition > 0) {
            currentValue = valueFromPosition;
            currentValueType = isStopLoss ? mPosition.getStopLossType() : mPosition.getTakeProfitType();
        } else if (!MiscUtils.isEmpty(signalRate)) {
            // Signal stop loss and take profit are strings holding rates.
            currentValue = Double.parseDouble(signalRate);
            currentValueType = AmountRateEnum.Rate;
        } else if (isNewPosition) {
            // As in the range bounds, the market side is the ask for Buy and the bid for Sell.
            double askBid = mPosition.getSide() == OrderSide.Buy ? mQuote.getAskValue() : mQuote.getBidValue();
            currentValue = AssetsUtils.calculateDefaultSlTp(mPosition.getPrice(), askBid, mPosition, mAsset, mQuote,
                    getDataManager().getTradingSettings(), slTpValueType);
        }

        // The label reads edit only when the position already has a value. A field filled from a
        // signal or a default is labelled add.
        checkBox.setText(getResourceManager().getResource(this, valueFromPosition > 0 ?
                (isStopLoss ? R.string.mo_edit_stop_loss : R.string.mo_edit_take_profit) :
                (isStopLoss ? R.string.mo_add_stop_loss : R.string.mo_add_take_profit)));

        // The value type is applied even when there is no value to fill.
        valueEditText.setValueType(valueType);
        if (currentValue == Double.MIN_VALUE) {
            return;
        }

        // The source value goes from its own type into the field's type. For example, a signal
        // rate becomes an amount when amounts are the saved default.
        valueEditText.setValue(convertSlTpValue(currentValue, currentValueType, valueType, slTpValueType));
    }

    private double convertSlTpValue(double value, AmountRateEnum oldValueType, AmountRateEnum newValueType, SlTpValueType slTpValueType) {
        if (oldValueType == newValueType) {
            return value;
        }
        boolean toGain = AssetsUtils.calculateToGain(mPosition.getSide(), slTpValueType);
        // Any old type other than Amount is treated as a rate.
        return oldValueType == AmountRateEnum.Amount ? amountToRate(value, toGain) : rateToAmount(value, toGain);
    }

    private double amountToRate(double amount, boolean toGain) {
        // The conversion uses the quote's current getNbc2AbcValue, so a converted bound changes
        // with each quote.
        return AssetsUtils.amountToRate(amount, mPosition.getPrice(), mPosition.getAmount(), toGain, mQuote.getNbc2AbcValue());
    }

    private double rateToAmount(double rate, boolean toGain) {
        return AssetsUtils.rateToAmount(rate, mPosition.getPrice(), mPosition.getAmount(), toGain, mQuote.getNbc2AbcValue());
    }

    private void updateContentWithSymbolData() {
        // Asset and quote are both looked up by the position's symbol.
        mAsset = getDataManager().getAssets().get(mPosition.getSymbol());
        mQuote = getDataManager().getQuotes().get(mPosition.getSymbol());
    }

    // Toggle the server error view
    private void toggleActionError(boolean active) {
        mErrorView.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    private void hideKeyboard() {
        LayoutUtils.hideSoftKeyboard(this);
        // The strip goes away together with the keyboard.
        mLossProfitKeyboardHelperView.setVisibility(View.GONE);
    }

    @Override
    public void onErrorDismissed() {
        toggleActionError(false);
    }

    @Override
    public void onKeyboardOpened() {
        // The strip shows only when one of the stop loss or take profit fields owns the keyboard.
        if (amountRateStopLoss.hasFocus() || amountRateTakeProfit.hasFocus()) {
            mLossProfitKeyboardHelperView.setVisibility(View.VISIBLE);
            toggleActionError(false);
        }
    }

    @Override
    public void onKeyboardClosed() {
        mLossProfitKeyboardHelperView.setVisibility(View.GONE);
        // Closing the keyboard checks both sides, because a value may have been typed without the
        // field losing focus.
        validateSlTpValue(SlTpValueType.STOP_LOSS);
        validateSlTpValue(SlTpValueType.TAKE_PROFIT);
    }
}
