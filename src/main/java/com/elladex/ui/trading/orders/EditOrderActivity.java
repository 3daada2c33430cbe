/*
 * Shows a pending limit order for editing, lets the user change its amount, limit rate, stop loss
 * and take profit, and sends a modify request, returning a result code when it finishes. onCreate
 * reads the position from the data manager's orders by the id in the intent, loads the matching
 * asset and quote, wires up the fields, and then fills them, with updateContentWithSymbolData
 * running first because every init step reads mAsset and mQuote. Symbol and position notifications
 * refresh the quote and recompute the stop loss and take profit fields and ranges, and validation
 * always reads the latest quote and trading settings. An orientation listener drives a small state
 * machine in mSensorStateChanges that shows a chart fragment when the device turns to landscape
 * and hides it when the device turns back. Failed requests slide an error view into place by
 * animating heights and positions saved after the first layout.
 */
package com.elladex.ui.trading.orders;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.api.ConnectorError;
import com.elladex.api.responses.AccountStatusUpdateResponseData;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.ExecutionReportResponseData;
import com.elladex.api.responses.OpenPositionResponseData;
import com.elladex.listeners.ChartListener;
import com.elladex.listeners.ClosePositionDialogListener;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.DeleteOrderDialogListener;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.listeners.ErrorDismissedListener;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.DataManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.managers.ResourceManager;
import com.elladex.models.Asset;
import com.elladex.models.Order;
import com.elladex.models.Position;
import com.elladex.models.Quote;
import com.elladex.models.TradingSettings;
import com.elladex.models.ValidationRule;
import com.elladex.models.enums.EditBoxType;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.models.enums.SensorStateChangeActions;
import com.elladex.tracking.FirebaseAnalyticsKt;
import com.elladex.ui.asset.ChartFragment;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.enums.AmountRateEnum;
import com.elladex.ui.trading.SlTpValueType;
import com.elladex.ui.views.AmountEditMinusPlus;
import com.elladex.ui.views.AmountRateEditText;
import com.elladex.ui.views.AssetPositionKeyboardHelperView;
import com.elladex.ui.views.BaseErrorView;
import com.elladex.ui.views.EditPositionKeyboardHelperView;
import com.elladex.ui.views.FieldError;
import com.elladex.utils.AssetsUtils;
import com.elladex.utils.KeyboardHelper;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ValidationUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.RangesKt;

/**
 * Acts as its own listener for the modify call result, delete results, error dismissal, symbol and
 * position notifications, the chart's icon click and soft keyboard open and close events.
 */
public class EditOrderActivity extends BaseActivity implements ConnectorCallListener, DeleteOrderDialogListener, ErrorDismissedListener, NotificationReceivedListener, ChartListener, KeyboardHelper.OnKeyboardActionsListener {

    /**
     * Milliseconds for both the error view slide and the data content slide, so the two movements
     * start and end together.
     */
    private static final int ERROR_VIEW_ANIMATION_DURATION = 300;

    private String mPositionId;
    /**
     * Besides blocking the back button, the flag hides the close button and lets
     * updateCurrentSlTpValue fill default stop loss and take profit values when the position has
     * none.
     */
    private boolean isNewPosition; // The flag indicate if the current dialog is open just after creating a new position
    /**
     * Assigned only in onCreate, from the orders map keyed by mPositionId; later refreshes reuse
     * this same object.
     */
    private Position mPosition;
    /**
     * Replaced together with mQuote on every Symbol notification, so each calculation reads the
     * current asset and quote.
     */
    private Asset mAsset;
    private Quote mQuote;
    /**
     * Its tag holds the height from the first layout, which toggleActionError uses as the base
     * height when it grows or shrinks this view.
     */
    private ViewGroup editOrderMainContent;
    /**
     * Its tag holds the Y from the first layout, which is the resting position for the error view
     * slide animations.
     */
    private ViewGroup editOrderDataContent;
    /**
     * Its tag holds its own first Y, the off-screen position it slides back to when hidden.
     */
    private BaseErrorView mErrorView;
    private TextView tvDirection, tvMarketRate, tvTpValuesRange, tvSlValuesRange;
    private Button btnSet, btnDeleteOrder, btnCloseDialog;
    private CheckBox cbOrderStopLoss, cbOrderTakeProfit;
    private AmountRateEditText amountRateStopLoss, amountRateTakeProfit;
    private FieldError amountRateStopLossFieldError, amountRateTakeProfitFieldError;
    private TextView txtAssetName;
    private KeyboardHelper mKeyboardHelper;
    private AssetPositionKeyboardHelperView mAmountRateKeyboardHelperView;
    private EditPositionKeyboardHelperView mLossProfitKeyboardHelperView;

    private AmountEditMinusPlus mMinusPlusAmount;
    private FieldError mMinusPlusAmountFieldError;
    private AmountEditMinusPlus mMinusPlusLimitRate;
    private FieldError mMinusPlusLimitRateFieldError;
    private ViewGroup linearContainerEditScreen;
    private ViewGroup relativeContainerFrame;
    private OrientationEventListener mOrientationEventListener;
    /**
     * Current step of the chart orientation state machine; it stays unset when the activity starts
     * with a requested orientation already set, and then no sensor branch matches until a reset to
     * WATCH_FOR_POTRAIT_CHANGES.
     */
    private SensorStateChangeActions mSensorStateChanges;
    /**
     * Set on the first key press in the stop loss field and not cleared anywhere here; once true,
     * position updates no longer overwrite what the user typed.
     */
    private boolean stopLossChanged = false;
    private boolean takeProfitChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only when no orientation was requested is the screen locked to portrait and the sensor
        // set to watch for a turn to landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSensorStateChanges = SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES;
        }

        setContentView(R.layout.edit_order_dialog);

        // Save parameters from extras
        Bundle extras = getIntent().getExtras();
        mPositionId = extras.getString("extra.positionId");
        // The id from the extras is the key into the orders map; a missing or stale id leaves
        // mPosition null.
        mPosition = getDataManager().getOrders().get(mPositionId);
        isNewPosition = extras.getBoolean("extra.newPosition");
        // Ends before any view is set up; the return keeps the rest of onCreate from dereferencing
        // the null position.
        if (mPosition == null) {
            finish(); // The parameters should be set when creating a new instance of the dialog
            return;
        }
        // Loads mAsset and mQuote now because the init methods and the asset name below read them.
        updateContentWithSymbolData();

        // The helper reports soft keyboard changes to onKeyboardOpened and onKeyboardClosed until
        // onDestroy unregisters it.
        mKeyboardHelper = new KeyboardHelper(this);
        mKeyboardHelper.registerForKeyboard(this);

        // Both keyboard helper views start hidden; focus listeners show one of them at a time,
        // depending on which field is focused.
        mAmountRateKeyboardHelperView = findViewById(R.id.fAmountRateKeyboardHelperView);
        mAmountRateKeyboardHelperView.setVisibility(View.GONE);
        mAmountRateKeyboardHelperView.setSymbol(mPosition.getSymbol());

        mLossProfitKeyboardHelperView = findViewById(R.id.LossProfitKeyboardHelperView);
        mLossProfitKeyboardHelperView.setVisibility(View.GONE);

        mErrorView = findViewById(R.id.errorView);
        // Dismissing the error view calls onErrorDismissed, which slides it away again.
        mErrorView.setLayoutResource(R.layout.edit_order_error);
        mErrorView.setListener(this);

        linearContainerEditScreen = findViewById(R.id.linearContainerEditScreen);
        relativeContainerFrame = findViewById(R.id.relativeContainerFrame);

        registerLoadingPanel();

        cbOrderStopLoss = findViewById(R.id.cbOrderStopLoss);
        cbOrderTakeProfit = findViewById(R.id.cbOrderTakeProfit);

        txtAssetName = findViewById(R.id.txtAssetName);
        txtAssetName.setText(mAsset.getName());
        // Tapping the asset name returns result code 1010 with the asset symbol and closes the
        // screen.
        txtAssetName.setOnClickListener((onTxtAssetNameClickListener) -> {
            Intent intent = new Intent();
            intent.putExtra("extra.symbol", mAsset.getSymbol());
            setResult(1010, intent);
            finish();
        });
        editOrderMainContent = findViewById(R.id.editOrderMainContent);
        // A one-shot listener: it removes itself first, so the height is recorded once, after the
        // first layout and before any error view expansion changes it.
        ViewTreeObserver.OnGlobalLayoutListener onMainContentLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                editOrderMainContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                editOrderMainContent.setTag(editOrderMainContent.getHeight());
            }
        };
        editOrderMainContent.getViewTreeObserver().addOnGlobalLayoutListener(onMainContentLayoutListener);
        editOrderMainContent.setOnClickListener((onMainContentClickListener) -> LayoutUtils.hideSoftKeyboard(this));

        editOrderDataContent = findViewById(R.id.editOrderDataContent);
        // Records both Y positions once, after the first layout, so the error view animations have
        // fixed start and end points.
        editOrderDataContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                editOrderDataContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Save current Y for later animation
                editOrderDataContent.setTag(editOrderDataContent.getY());
                mErrorView.setTag(mErrorView.getY());
            }
        });

        tvDirection = findViewById(R.id.tvDirection);
        tvDirection.setText(getResourceManager().getPositionDirection(this, mPosition));
        tvMarketRate = findViewById(R.id.tvMarketRate);
        tvMarketRate.setText(String.valueOf(mPosition.getPrice()));
        // A Buy order shows the ask; any other side shows the bid.
        tvMarketRate.setText(mPosition.getSide() == OrderSide.Buy ? mQuote.getAsk() : mQuote.getBid());
        tvTpValuesRange = findViewById(R.id.tvTpValuesRange);
        tvSlValuesRange = findViewById(R.id.tvSlValuesRange);

        btnCloseDialog = findViewById(R.id.btn_close);
        // Goes through onBackPressed so the new-position block and the slide-down animation also
        // apply to the close button.
        btnCloseDialog.setOnClickListener((onCloseClickListener) -> onBackPressed());

        btnSet = findViewById(R.id.btnSet);
        // The keyboard and helper views are hidden before validation so any field errors that
        // validation shows are not covered.
        btnSet.setOnClickListener((onSetClickListener) -> {
            hideKeyboard();
            doModifyPosition();
        });

        btnDeleteOrder = findViewById(R.id.btnDeleteOrder);
        btnDeleteOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Display the close position confirmation dialog
                getDialogManager().showClosePositionDialog(EditOrderActivity.this, mPositionId, OrderType.Limit, new ClosePositionDialogListener() {
                    @Override
                    public void onDialogDismissed(Dialog dialog) {
                    }

                    @Override
                    public void onCloseSuccess(Position position) {
                        // Reuses the delete path, which returns result code 1005 with the closed
                        // position.
                        onDeleteSuccess(position);
                    }

                    @Override
                    public void onCloseAllSuccess(ExecutionReportResponseData data) {
                    }

                    @Override
                    public void onCloseError(final ConnectorError error) {
                        // Display the close position error dialog
                        getDialogManager().showClosePositionErrorDialog(EditOrderActivity.this, error.getMessage(), OrderType.Limit, new DialogDismissedListener() {
                            @Override
                            public void onDialogDismissed(Dialog dialog) {
                                if (error.getCode().equalsIgnoreCase("POSITION_DOES_NOT_EXIST")) {
                                }
                            }
                        });
                    }
                });
            }
        });

        findViewById(R.id.ivShowChart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chart icon opens the chart in normal, not reverse, landscape.
                showChart(false);
            }
        });

        // The four fields must exist before initErrors, clearErrors, initValues and
        // setupMandatorySlTpUi, which all touch them.
        initAmountEditText();
        initLimitRateEditText();
        initAmountRateStopLoss();
        initAmountTakeProfit();

        SparseIntArray textSparseArray = new SparseIntArray();
        textSparseArray.put(R.id.vgAmountRateContainer, 1);

        toggleKeyboardHelper(false);

        updateContentWithSymbolData();
        // initErrors must come before clearErrors, because it looks up the two stop loss and take
        // profit FieldError views that clearErrors hides.
        initErrors();

        clearErrors();
        // Values are filled before setupMandatorySlTpUi so the checkbox states it sets match the
        // filled fields.
        initValues();
        setupMandatorySlTpUi();
        setSlTpValueTypeChangeListeners();

        // The listener is only created here; onResume, onWindowFocusChanged and
        // updateNetworkStatus decide when it runs.
        initOrientationEventListener();

        // The chart fragment is added at once but stays out of sight until showChartFragment makes
        // its container visible.
        ChartFragment currentFragment = ChartFragment.Companion.newInstance(mAsset.getSymbol());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainerFragment, currentFragment)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Subscribe to the asset and positions changes
        getNotificationsManager().on(NotificationsManager.NotificationType.Symbol, mPosition.getSymbol(), this);
        getNotificationsManager().on(NotificationsManager.NotificationType.Positions, this);

        // Sensor-driven chart switching only runs while online; updateNetworkStatus turns it on
        // and off as connectivity changes.
        if (MiscUtils.isOnline(this)) {
            mOrientationEventListener.enable();
        }

        getApp().getTracker().trackOpenScreen(8);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unsubscribe to the asset changes
        getNotificationsManager().off(NotificationsManager.NotificationType.Symbol, mPosition.getSymbol(), this);
        getNotificationsManager().off(NotificationsManager.NotificationType.Positions, this);

        // Disabling here stops sensor callbacks while the screen is in the background.
        mOrientationEventListener.disable();
    }

    @Override
    public void onBackPressed() {
        // When the dialog is opened as part of the "new position" process disable back button
        if (isNewPosition) {
            return;
        }
        // The slide-down transition is applied after the default back handling has started closing
        // the screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_down);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When onCreate finishes early because the position is missing, Android goes straight to
        // onDestroy without onResume or onPause, and the helper was never created.
        if (mKeyboardHelper != null) {
            mKeyboardHelper.unregisterForKeyboard();
        }
    }

    // Set SL/TP UI according to the mandatory SL/TP requirements
    private void setupMandatorySlTpUi() {
        DataManager dataManager = DataManager.getInstance(this);
        AccountStatusUpdateResponseData.MandatorySlTpRequirements requirements = dataManager.getSlTpRequirements();
        int minLeverage = requirements.minLeverage;
        // Each requirement counts only for assets at or above the minimum leverage; for example,
        // with slRequired true and minLeverage 30, an asset with leverage 50 makes stop loss
        // mandatory and one with leverage 20 does not.
        boolean isSlMandatory = requirements.slRequired && mAsset.getLeverage() >= minLeverage;
        boolean isTpMandatory = requirements.tpRequired && mAsset.getLeverage() >= minLeverage;

        // If SL is mandatory, disable the checkbox and set the checked state to true.
        cbOrderStopLoss.setClickable(!isSlMandatory);

        // If TP is mandatory, disable the checkbox and set the checked state to true.
        cbOrderTakeProfit.setClickable(!isTpMandatory);

        // One listener serves both checkboxes and recomputes the whole state, so it does not
        // matter which box changed.
        CheckBox.OnCheckedChangeListener onCheckedChangedListener = (view, isChecked) -> {
            onSlTpCheckboxStateChanged();
        };
        cbOrderStopLoss.setOnCheckedChangeListener(onCheckedChangedListener);
        cbOrderTakeProfit.setOnCheckedChangeListener(onCheckedChangedListener);

        // The listener is already attached, so a state change here runs
        // onSlTpCheckboxStateChanged; when a box keeps its state, no callback runs.
        cbOrderStopLoss.setChecked(mPosition.getStopLossValue() > 0 || isSlMandatory);
        cbOrderTakeProfit.setChecked(mPosition.getTakeProfitValue() > 0 || isTpMandatory);

        // Set directly because setChecked does not notify when the state is unchanged, so the
        // listener alone would not enable or disable these inputs.
        amountRateStopLoss.setEnabled(cbOrderStopLoss.isChecked());
        amountRateTakeProfit.setEnabled(cbOrderTakeProfit.isChecked());

        // The close button should be displayed only if both SL & TP are not mandatory and the is not a new position
        boolean showCloseButton = !isNewPosition && !isSlMandatory && !isTpMandatory;
        btnCloseDialog.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
    }

    private void onSlTpCheckboxStateChanged() {
        DataManager dataManager = DataManager.getInstance(this);
        AccountStatusUpdateResponseData.MandatorySlTpRequirements slTpRequirements = dataManager.getSlTpRequirements();
        int minLeverage = slTpRequirements.minLeverage;
        boolean isSlMandatory = slTpRequirements.slRequired && mAsset.getLeverage() >= minLeverage;
        boolean isTpMandatory = slTpRequirements.tpRequired && mAsset.getLeverage() >= minLeverage;

        // A box counts as selected when it is optional or checked, so Set is disabled only while a
        // mandatory box is unchecked; for example, a mandatory stop loss left unchecked makes this
        // false.
        boolean isStopLossSelected = !isSlMandatory || cbOrderStopLoss.isChecked();
        boolean isTakeProfitSelected = !isTpMandatory || cbOrderTakeProfit.isChecked();

        // The inputs follow the checkboxes whether or not they are mandatory.
        amountRateStopLoss.setEnabled(cbOrderStopLoss.isChecked());
        amountRateTakeProfit.setEnabled(cbOrderTakeProfit.isChecked());

        onSetButtonStateChanged(isStopLossSelected && isTakeProfitSelected);
    }

    private void onSetButtonStateChanged(boolean buttonEnabled) {
        btnSet.setEnabled(buttonEnabled);
    }

    // Init listeners for SL & TP type change clicks
    private void setSlTpValueTypeChangeListeners() {
        // The callback gets the field's current value and the newly chosen type; the chosen type
        // is also stored as the default for later screens.
        amountRateStopLoss.setValueTypeClickListener((value, newValueType) -> {
            amountRateStopLossFieldError.hide();
            getStateManager().setDefaultStopLossValueType(getApplicationContext(), newValueType);

            // The old type is read before setValueType overwrites it, because the conversion below
            // needs both types.
            AmountRateEnum oldValueType = amountRateStopLoss.getValueType();
            amountRateStopLoss.setValueType(newValueType);

            if (amountRateStopLoss.hasFocus()) {
                mLossProfitKeyboardHelperView.setTitleType(SlTpValueType.STOP_LOSS);
                // Runs after setValueType, because the range calculations read the field's current
                // type.
                updateKeyboardHelperRangeValues(SlTpValueType.STOP_LOSS, amountRateStopLoss.getValueType());
            }
            // An empty field only changes its type; there is no value to convert or range text to
            // refresh.
            if (amountRateStopLoss.isEmpty()) {
                return;
            }

            amountRateStopLoss.setValue(convertSlTpValue(value, oldValueType, newValueType, SlTpValueType.STOP_LOSS));
            updateSlTpRangeValues(SlTpValueType.STOP_LOSS);
        });

        // Mirrors the stop loss handler for take profit, with the same order of steps and the same
        // reasons.
        amountRateTakeProfit.setValueTypeClickListener((value, newValueType) -> {
            amountRateTakeProfitFieldError.hide();
            getStateManager().setDefaultTakeProfitValueType(getApplicationContext(), newValueType);

            AmountRateEnum oldValueType = amountRateTakeProfit.getValueType();
            amountRateTakeProfit.setValueType(newValueType);

            if (amountRateTakeProfit.hasFocus()) {
                mLossProfitKeyboardHelperView.setTitleType(SlTpValueType.TAKE_PROFIT);
                updateKeyboardHelperRangeValues(SlTpValueType.TAKE_PROFIT, amountRateTakeProfit.getValueType());
            }
            if (amountRateTakeProfit.isEmpty()) {
                return;
            }

            amountRateTakeProfit.setValue(convertSlTpValue(value, oldValueType, newValueType, SlTpValueType.TAKE_PROFIT));
            updateSlTpRangeValues(SlTpValueType.TAKE_PROFIT);
        });
    }

    private void initAmountEditText() {

        mMinusPlusAmount = findViewById(R.id.minusPlusAmount);

        setAmountDefaults();

        // Gaining focus swaps in the amount keyboard helper and clears old errors; losing focus
        // runs validateAmount, which only ever turns the error on.
        mMinusPlusAmount.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                mAmountRateKeyboardHelperView.setVisibility(View.VISIBLE);
                mLossProfitKeyboardHelperView.setVisibility(View.GONE);
                mAmountRateKeyboardHelperView.setKeyboardType(EditBoxType.AMOUNT);
                toggleAmountError(false);
                toggleActionError(false);
            } else {
                validateAmount();
            }
        });

        // Maps the field's own validation results to the amount error; the callbacks with no body
        // leave the error as it is.
        mMinusPlusAmount.setFieldValidationListener(new FieldValidationListener() {

            @Override
            public void onFieldResolved() {
            }

            @Override
            public void onShowValidationError(String message) {
                toggleAmountError(true);
            }

            @Override
            public void onFieldValid() {
                toggleAmountError(false);
            }

            @Override
            public void onFieldInvalid() {

            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> validationResult) {
                toggleAmountError(true);
            }

            @Override
            public void onClearValidationError() {

            }
        });

        FirebaseAnalyticsKt.trackObjectState(mAsset, "asset");

        // The number of decimal places allowed comes from the digit count of the asset's maximum
        // amount, and the rounding precision is fixed at 2.
        mMinusPlusAmount.setDecimalFilter(mAsset != null ? ValidationUtils.getDigitCount(mAsset.getAmountMax()) : -1);
        mMinusPlusAmount.setPrecision(2);

    }

    private void initLimitRateEditText() {

        mMinusPlusLimitRate = findViewById(R.id.minusPlusLimitRate);

        // The trading setting is a percentage, so dividing by 100 gives a fraction; for example,
        // 0.5 becomes 0.005.
        float mMinDistance = getDataManager().getTradingSettings().getLimitMinDistanceRate() / 100.0F;
        // One tick of the quote; for example, a precision of 4 gives a jump of 0.0001.
        double jump = (1.0 / Math.pow(10.0, mAsset.getQuotePrecision()));
        // The default sits one tick below the minimum distance under the bid; with a bid of
        // 1.2000, a distance of 0.005 and a jump of 0.0001, it is 1.2 × 0.995 − 0.0001 = 1.1939.
        mMinusPlusLimitRate.setDefaultAndJump((Double.parseDouble(mQuote.getBid()) * (1 - mMinDistance)) - jump, jump);

        // Same focus pattern as the amount field, with the helper keyboard set to the limit order
        // type and validateLimitRate run on focus loss.
        mMinusPlusLimitRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mAmountRateKeyboardHelperView.setVisibility(View.VISIBLE);
                    mLossProfitKeyboardHelperView.setVisibility(View.GONE);
                    mAmountRateKeyboardHelperView.setKeyboardType(EditBoxType.LIMIT_ORDER);
                    toggleLimitRateError(false);
                    toggleActionError(false);
                } else {
                    validateLimitRate();
                }
            }
        });

        // An empty rule list leaves range checking of the limit rate to validateLimitRate, which
        // compares it against the live quote.
        ArrayList<ValidationRule> arrayValidations = new ArrayList<>();
        mMinusPlusLimitRate.setValidationArray(arrayValidations);
        mMinusPlusLimitRate.setPrecision(mAsset.getQuotePrecision());

        // The decimal filter is one more than the digit count of the current bid.
        mMinusPlusLimitRate.setDecimalFilter(ValidationUtils.getDigitCount(mQuote.getBidValue()) + 1);

        mMinusPlusLimitRate.setFieldValidationListener(new FieldValidationListener() {
            @Override
            public void onFieldResolved() {
            }

            @Override
            public void onShowValidationError(String message) {
                toggleLimitRateError(true);
            }

            @Override
            public void onFieldValid() {
                toggleLimitRateError(false);
            }

            @Override
            public void onFieldInvalid() {
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> validationResult) {
                toggleLimitRateError(true);
            }

            @Override
            public void onClearValidationError() {
            }
        });
    }

    private void initAmountTakeProfit() {
        amountRateTakeProfit = findViewById(R.id.amountRateTakeProfit);
        amountRateTakeProfit.setRatePrecision(mAsset.getQuotePrecision());
        // On focus the take profit helper shows its own title and range, and the field's old error
        // is cleared; on focus loss the value is validated against the current range.
        amountRateTakeProfit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mAmountRateKeyboardHelperView.setVisibility(View.GONE);
                    mLossProfitKeyboardHelperView.setVisibility(View.VISIBLE);
                    mLossProfitKeyboardHelperView.setTitleType(SlTpValueType.TAKE_PROFIT);
                    updateKeyboardHelperRangeValues(SlTpValueType.TAKE_PROFIT, amountRateTakeProfit.getValueType());
                    amountRateTakeProfitFieldError.hide();
                    amountRateTakeProfit.clearError();
                    toggleActionError(false);
                } else {
                    validateSlTpValue(SlTpValueType.TAKE_PROFIT);
                }
            }
        });
        // Any key press marks take profit as edited by the user, which stops later position
        // updates from overwriting it.
        amountRateTakeProfit.setKeyPressedListener(() -> {
            takeProfitChanged = true;
        });
    }

    private void initAmountRateStopLoss() {
        amountRateStopLoss = findViewById(R.id.amountRateStopLoss);
        // Stop loss gets the Done keyboard action; its focus handling mirrors the take profit
        // field.
        amountRateStopLoss.setImeOptions(EditorInfo.IME_ACTION_DONE);
        amountRateStopLoss.setRatePrecision(mAsset.getQuotePrecision());
        amountRateStopLoss.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mAmountRateKeyboardHelperView.setVisibility(View.GONE);
                    mLossProfitKeyboardHelperView.setVisibility(View.VISIBLE);
                    mLossProfitKeyboardHelperView.setTitleType(SlTpValueType.STOP_LOSS);
                    updateKeyboardHelperRangeValues(SlTpValueType.STOP_LOSS, amountRateStopLoss.getValueType());
                    amountRateStopLossFieldError.hide();
                    amountRateStopLoss.clearError();
                    toggleActionError(false);
                } else {
                    validateSlTpValue(SlTpValueType.STOP_LOSS);
                }
            }
        });
        // Any key press marks stop loss as edited by the user.
        amountRateStopLoss.setKeyPressedListener(() -> stopLossChanged = true);
    }

    private void setAmountDefaults() {
        FirebaseAnalyticsKt.trackObjectState(mAsset, "asset");
        // The amount must lie between the asset's minimum and maximum, checked when input ends,
        // with separate messages for each bound.
        ValidationRule numericValidationRule = new ValidationRule(ValidationRule.ValidationName.AMOUNT,
                mAsset.getAmountMin(), mAsset.getAmountMax(), ValidationRule.ValidationAct.BETWEEN, ValidationRule.ValidationTiming.ON_END,
                R.string.mo_error_validation_amount_min, R.string.mo_error_validation_amount_max,
                true);

        ArrayList<ValidationRule> arrayValidations = new ArrayList<>();
        arrayValidations.add(numericValidationRule);
        mMinusPlusAmount.setValidationArray(arrayValidations);
        // The asset's default amount and step size drive the minus and plus buttons.
        mMinusPlusAmount.setDefaultAndJump(mAsset.getAmountDefault(), mAsset.getAmountJumps());
    }

    private void initErrors() {
        mMinusPlusAmountFieldError = findViewById(R.id.minusPlusAmountFieldError);

        FirebaseAnalyticsKt.trackObjectState(mAsset, "asset");

        // The amount error text gets the asset's minimum and maximum once, here;
        // showWithTheCurrentMessage later reuses this text.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("MIN_VALUE", String.valueOf(mAsset.getAmountMin()));
        maps.put("MAX_VALUE", String.valueOf(mAsset.getAmountMax()));
        mMinusPlusAmountFieldError.setErrorMessage(getResourceManager().getResourceFormatted(this, R.string.mo_amount_error, maps));

        mMinusPlusLimitRateFieldError = (FieldError) findViewById(R.id.minusPlusLimitRateFieldError);

        maps.clear();
        float mMinDistance = getDataManager().getTradingSettings().getLimitMinDistanceRate() / 100.0F;

        if (mPosition.getSide() == OrderSide.Sell) {
            // Each bound goes through a string into BigDecimal and is rounded half-even to the
            // quote precision, which removes floating-point tails; for example, a bid of 1.2000
            // with a distance of 0.005 and a precision of 4 gives a maximum of 1.2060 and a
            // minimum of 1.1940.
            String maxValue = String.valueOf(Double.parseDouble(mQuote.getBid()) * (1 + mMinDistance));
            String minValue = String.valueOf(Double.parseDouble(mQuote.getBid()) * (1 - mMinDistance));

            BigDecimal bdMax = new BigDecimal(maxValue).setScale(mAsset.getQuotePrecision(), RoundingMode.HALF_EVEN);
            BigDecimal bdMin = new BigDecimal(minValue).setScale(mAsset.getQuotePrecision(), RoundingMode.HALF_EVEN);

            maps.put("MAX_VALUE", bdMax.toString());
            maps.put("MIN_VALUE", bdMin.toString());
        }

        // A Buy order builds the same bounds around the ask instead of the bid.
        if (mPosition.getSide() == OrderSide.Buy) {
            String maxValue = String.valueOf(Double.parseDouble(mQuote.getAsk()) * (1 + mMinDistance));
            String minValue = String.valueOf(Double.parseDouble(mQuote.getAsk()) * (1 - mMinDistance));

            BigDecimal bdMax = new BigDecimal(maxValue).setScale(mAsset.getQuotePrecision(), RoundingMode.HALF_EVEN);
            BigDecimal bdMin = new BigDecimal(minValue).setScale(mAsset.getQuotePrecision(), RoundingMode.HALF_EVEN);

            maps.put("MAX_VALUE", bdMax.toString());
            maps.put("MIN_VALUE", bdMin.toString());
        }

        // The limit rate message is built once, at creation, from the quote at that moment; quote
        // updates do not rebuild it.
        mMinusPlusLimitRateFieldError.setErrorMessage(getResourceManager().getResourceFormatted(this, R.string.mo_limit_rate_text, maps));

        amountRateStopLossFieldError = findViewById(R.id.amountRateStopLossFieldError);
        amountRateTakeProfitFieldError = findViewById(R.id.amountRateTakeProfitFieldError);
    }

    private void initOrientationEventListener() {
        // The sensor reports degrees from 0 to 359: 45 to 135 and 225 to 315 count as the two
        // landscape bands, and 135 to 225 or up to 45 and from 315 count as portrait.
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {

                // Unknown readings, for example with the device lying flat, change nothing.
                if (orientation == android.view.OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }

                // While watching in portrait, the 45 to 135 band opens the chart in reverse
                // landscape and the 225 to 315 band opens it in normal landscape.
                if (mSensorStateChanges == SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES && orientation >= 45 && orientation <= 135) {
                    showChart(true);
                } else if (mSensorStateChanges == SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES &&
                        orientation <= 315 && orientation >= 225) {
                    showChart(false);
                } else if (mSensorStateChanges == SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_LANDSCAPE &&
                        (orientation >= 45 && orientation <= 135 || orientation <= 315 && orientation >= 225)) {
                    // When the device is in the 45 to 135 band but normal landscape was requested,
                    // the request is flipped to reverse landscape so the screen matches how the
                    // device is held.
                    if (orientation >= 45 && orientation <= 135 && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    mSensorStateChanges = SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES;
                } else if (mSensorStateChanges == SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES &&
                        orientation >= 135 && orientation <= 225) {
                    hideChart(true);
                } else if (mSensorStateChanges == SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES &&
                        (orientation <= 45 || orientation >= 315)) {
                    hideChart(false);
                } else if (mSensorStateChanges == SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_POTRAIT &&
                        (orientation >= 135 && orientation <= 225 || orientation <= 45 || orientation >= 315)) {
                    // Force requested orientation to reverse portrait
                    if (orientation >= 135 && orientation <= 225 && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                    mSensorStateChanges = SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES;
                }
            }
        };
    }

    private void showChart(boolean isReverseOrientation) {
        // The keyboard is hidden first because the edit screen it belongs to is about to be
        // hidden.
        hideKeyboard();
        showChartFragment(View.VISIBLE, View.GONE);
        changeOrientationToLandscape(isReverseOrientation);
        // Moves into the waiting state handled by the orientation listener, whether the chart was
        // opened by the sensor or by the icon.
        mSensorStateChanges = SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_LANDSCAPE;
    }

    private void hideChart(boolean isReverseOrientation) {
        showChartFragment(View.GONE, View.VISIBLE);
        changeOrientationToPortrait(isReverseOrientation);
        // Moves into the waiting state that needs a portrait reading before landscape can reopen
        // the chart.
        mSensorStateChanges = SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_POTRAIT;
    }

    private void changeOrientationToLandscape(boolean isReverseOrientation) {
        if (isReverseOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void changeOrientationToPortrait(boolean isReverseOrientation) {
        if (isReverseOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Shows one of the two containers and hides the other; the same tracking call runs for both
     * opening and closing.
     */
    private void showChartFragment(int chartVisibility, int editScreenVisibility) {
        relativeContainerFrame.setVisibility(chartVisibility);
        linearContainerEditScreen.setVisibility(editScreenVisibility);
        getApp().getTracker().trackOpenScreen(9);
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType type) {
        super.onNotificationReceived(type);
        // Symbol refreshes the asset, the quote and the amount helper; Positions recomputes the
        // stop loss and take profit fields and ranges using each field's current type.
        switch (type) {
            case Symbol:
                updateContentWithSymbolData();
                mAmountRateKeyboardHelperView.updateWithSymbolData();
                break;
            case AccountStatus:
                mAmountRateKeyboardHelperView.updateWithAccountData();
                break;
            case Positions:
                // updateCurrentSlTpValue skips fields that the user has edited or is focused on,
                // so only the ranges change for those fields.
                updateSlTpValues(amountRateStopLoss.getValueType(), amountRateTakeProfit.getValueType());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeleteSuccess(Position position) {
        // When a position is closed successfully set the result code with the closed position
        Intent intent = new Intent();
        // Result code 1005 carries the closed position back to the caller.
        intent.putExtra("extra.position", position);
        setResult(1005, intent);
        finish();
    }

    @Override
    public void onDeleteError(final ConnectorError error) {
        // Display the close position error dialog
        getDialogManager().showClosePositionErrorDialog(this, error.getMessage(), OrderType.Limit, new DialogDismissedListener() {
            @Override
            public void onDialogDismissed(Dialog dialog) {
                // When the error says the position no longer exists, the screen closes after the
                // dialog is dismissed; any other error leaves it open.
                if (error.getCode().equalsIgnoreCase("POSITION_DOES_NOT_EXIST")) {
                    finish();
                }
            }
        });
    }

    private void doModifyPosition() {
        // Each validator has already shown its own error, so an invalid form simply does nothing
        // more.
        if (!validateValues()) {
            return;
        }

        // The request is built as a limit order for the active account, with the stop loss and
        // take profit currency taken from that account.
        Order order = new Order(OrderType.Limit, getStateManager().getActiveAccountGUID(this));
        order.setSLTPCurrency(getStateManager().getActiveAccountCurrency(this));
        order.setQuantity(mMinusPlusAmount.getValue());
        order.setPrice(mMinusPlusLimitRate.getValue());

        // Stop loss is sent only when its box is checked, as an amount or as a price depending on
        // the field's current type.
        if (cbOrderStopLoss.isChecked()) {
            if (amountRateStopLoss.getValueType() == AmountRateEnum.Amount) {
                order.setStopLossAmount(amountRateStopLoss.getValue());
            } else {
                order.setStopLossPrice(amountRateStopLoss.getValue());
            }
        }

        // Take profit follows the same rule as stop loss.
        if (cbOrderTakeProfit.isChecked()) {
            if (amountRateTakeProfit.getValueType() == AmountRateEnum.Amount) {
                order.setTakeProfitAmount(amountRateTakeProfit.getValue());
            } else {
                order.setTakeProfitPrice(amountRateTakeProfit.getValue());
            }
        }

        // The loading panel stays up until onConnectorCallDone, because this activity is the
        // listener for the modify call.
        onSetLoadingPanelVisibility(true);

        getAppManager().modifyPosition(this, mPosition.getGUID(), order, this);
    }

    /**
     * Hides every field error without touching the server error view.
     */
    private void clearErrors() {
        toggleAmountError(false);
        toggleLimitRateError(false);
        amountRateStopLossFieldError.hide();
        amountRateStopLoss.clearError();
        amountRateTakeProfitFieldError.hide();
        amountRateTakeProfit.clearError();
    }

    private void initValues() {
        // The amount and limit rate are filled from the position itself, replacing the defaults
        // set during init.
        mMinusPlusAmount.setAmountValue(mPosition.getAmount());
        mMinusPlusLimitRate.setAmountValue(mPosition.getPrice());

        // Get the default SL and TP type
        AmountRateEnum defaultAmountRateStopLoss = getStateManager().getDefaultStopLossValueType(this);
        AmountRateEnum defaultAmountRateTakeProfit = getStateManager().getDefaultTakeProfitValueType(this);

        // Fill the stop loss/take profit amount from the position params
        updateSlTpValues(defaultAmountRateStopLoss, defaultAmountRateTakeProfit);
    }

    // Validate form values
    private boolean validateValues() {
        // Each check is stored in its own variable instead of being chained with &&, so all four
        // run and every invalid field shows its error at once.
        boolean isAmountValid = validateAmount();
        boolean isLimitValid = validateLimitRate();
        boolean isStopLossValid = validateSlTpValue(SlTpValueType.STOP_LOSS);
        boolean isTakeProfitValid = validateSlTpValue(SlTpValueType.TAKE_PROFIT);
        return isAmountValid && isLimitValid && isStopLossValid && isTakeProfitValid;
    }

    private boolean validateAmount() {
        FirebaseAnalyticsKt.trackObjectState(mAsset, "asset");
        // Both bounds are inclusive; for example, with a minimum of 1000 and a maximum of 100000,
        // exactly 1000 passes and 999 fails.
        boolean isValid = mMinusPlusAmount.getValue() >= mAsset.getAmountMin() && mMinusPlusAmount.getValue() <= mAsset.getAmountMax();
        if (!isValid) {
            toggleAmountError(true);
        }
        return isValid;
    }

    private boolean validateLimitRate(){
        boolean isValid = false;
        float mMinDistance = getDataManager().getTradingSettings().getLimitMinDistanceRate() / 100.0F;

        // A Buy rate must be at least the minimum distance above the ask, or at or below both the
        // distance under the ask and the mid; with an ask of 1.2000, a mid of 1.1995 and a
        // distance of 0.005, valid rates are at least 1.206 or at most 1.194, so 1.2 fails.
        if (mPosition.getSide() == OrderSide.Buy) {
            isValid = mMinusPlusLimitRate.getValue() >= Double.parseDouble(mQuote.getAsk()) * (1 + mMinDistance) ||
                    mMinusPlusLimitRate.getValue() <= Math.min(Double.parseDouble(mQuote.getAsk()) * (1 - mMinDistance),
                            Double.parseDouble(mQuote.getMid()));
        } else {
            // Any non-Buy side is checked like a Sell: at least the larger of the distance above
            // the bid and the mid, or at most the distance below the bid.
            isValid = mMinusPlusLimitRate.getValue() >= Math.max(Double.parseDouble(mQuote.getBid()) * (1 + mMinDistance),
                    Double.parseDouble(mQuote.getMid())) ||
                    mMinusPlusLimitRate.getValue() <= Double.parseDouble(mQuote.getBid()) * (1 - mMinDistance);
        }

        if (!isValid) {
            toggleLimitRateError(true);
        }
        return isValid;
    }

    // Validate stop loss or take profit value
    private boolean validateSlTpValue(SlTpValueType slTpValueType) {
        boolean isStopLoss = slTpValueType == SlTpValueType.STOP_LOSS;
        CheckBox checkBox = isStopLoss ? cbOrderStopLoss : cbOrderTakeProfit;
        // An unchecked stop loss or take profit is not sent, so it always passes.
        if (!checkBox.isChecked()) {
            return true;
        }

        AmountRateEditText valueEditText = isStopLoss ? amountRateStopLoss : amountRateTakeProfit;
        FieldError valueFieldError = isStopLoss ? amountRateStopLossFieldError : amountRateTakeProfitFieldError;

        // The old error is cleared first so a value that now passes leaves no error behind.
        valueEditText.clearError();
        valueFieldError.hide();

        double firstValue = calculateCurrentMinValue(slTpValueType);
        double secondValue = calculateCurrentMaxValue(slTpValueType);

        // The two bounds are ordered with min and max, so the check holds whichever of them comes
        // out larger, and the Kotlin range includes both ends.
        ClosedFloatingPointRange<Double> allowedRange = RangesKt.rangeTo(Math.min(firstValue, secondValue),
                Math.max(firstValue, secondValue));

        // An empty checked field fails like an out-of-range one, and the message shows the allowed
        // range in the field's current type.
        if (valueEditText.isEmpty() || !allowedRange.contains(valueEditText.getValue())) {
            Pair<String, String> formattedRangeValues = getFormattedRangeValues(firstValue, secondValue, valueEditText.getValueType());
            String minValue = formattedRangeValues.first;
            String maxValue = formattedRangeValues.second;

            HashMap<String, String> params = new HashMap<>();
            params.put("MIN_VALUE", minValue);
            params.put("MAX_VALUE", maxValue);

            valueEditText.setError();
            valueFieldError.showWithMessage(getResourceManager().getResourceFormatted(this,
                    R.string.mo_choose_between, params));
            return false;
        }

        return true;
    }

    // Update the stop loss and take profit values and their allowed ranges
    private void updateSlTpValues(AmountRateEnum defaultAmountRateStopLoss, AmountRateEnum defaultAmountRateTakeProfit) {
        // Values are filled before ranges, because updateCurrentSlTpValue sets the field types
        // that the range calculations read.
        updateCurrentSlTpValue(mPosition, defaultAmountRateStopLoss, SlTpValueType.STOP_LOSS);
        updateCurrentSlTpValue(mPosition, defaultAmountRateTakeProfit, SlTpValueType.TAKE_PROFIT);
        updateSlTpRangeValues(SlTpValueType.STOP_LOSS);
        updateSlTpRangeValues(SlTpValueType.TAKE_PROFIT);
    }

    private double calculateCurrentMinValue(SlTpValueType slTpValueType) {
        TradingSettings tradingSettings = DataManager.getInstance(this).getTradingSettings();
        AmountRateEditText valueEditText = slTpValueType == SlTpValueType.STOP_LOSS ? amountRateStopLoss : amountRateTakeProfit;
        // The limit rate field's value is passed as both price arguments, and the result is
        // converted to a rate only when the field is in Rate mode.
        double currentMinValue = AssetsUtils.calculateMinimumSlTp(mMinusPlusLimitRate.getValue(),
                mMinusPlusLimitRate.getValue(), mPosition, mAsset, mQuote, tradingSettings, slTpValueType);
        // toGain depends on the order side and on whether this is stop loss or take profit, and it
        // sets the direction of the amount-to-rate conversion.
        boolean toGain = AssetsUtils.calculateToGain(mPosition.getSide(), slTpValueType);
        return valueEditText.getValueType() == AmountRateEnum.Rate ? amountToRate(currentMinValue, toGain) : currentMinValue;
    }

    private double calculateCurrentMaxValue(SlTpValueType slTpValueType) {
        DataManager dataManager = DataManager.getInstance(this);
        TradingSettings tradingSettings = dataManager.getTradingSettings();
        // The upper bound also depends on the account balance, so it changes as the account status
        // changes.
        double balance = dataManager.getAccountStatus().getBalance();
        AmountRateEditText valueEditText = slTpValueType == SlTpValueType.STOP_LOSS ? amountRateStopLoss : amountRateTakeProfit;
        double currentMaxValue = AssetsUtils.calculateMaximumSlTp(mPosition, mAsset, mQuote, balance, tradingSettings, slTpValueType);
        boolean toGain = AssetsUtils.calculateToGain(mPosition.getSide(), slTpValueType);
        return valueEditText.getValueType() == AmountRateEnum.Rate ? amountToRate(currentMaxValue, toGain) : currentMaxValue;
    }

    private Pair<String, String> getFormattedRangeValues(double firstValue, double secondValue, AmountRateEnum valueType) {
        double min = Math.min(firstValue, secondValue);
        double max = Math.max(firstValue, secondValue);
        // Rates always use precision 2; amounts use 2 below 5 and 0 otherwise, so bounds of 3.4
        // and 1200 get 2 and 0.
        int minPrecision = min < 5 || valueType == AmountRateEnum.Rate ? 2 : 0;
        int maxPrecision = max < 5 || valueType == AmountRateEnum.Rate ? 2 : 0;

        String minFormatted = MiscUtils.roundDecimal(min, 0, minPrecision, false);
        String maxFormatted = MiscUtils.roundDecimal(max, 0, maxPrecision, false);
        return Pair.create(minFormatted, maxFormatted);
    }

    // Update the allowed SL or TP range values in both the text views and the keyboard helper view (if relevant)
    private void updateSlTpRangeValues(SlTpValueType slTpValueType) {
        AmountRateEditText valueEditText = slTpValueType == SlTpValueType.STOP_LOSS ? amountRateStopLoss : amountRateTakeProfit;
        String currencySymbol = getStateManager().getActiveAccountCurrencySymbol(this);
        // Rates are shown without a currency symbol, amounts with the active account's symbol on
        // both bounds.
        if (valueEditText.getValueType() == AmountRateEnum.Rate) {
            currencySymbol = "";
        }
        double minValue = calculateCurrentMinValue(slTpValueType);
        double maxValue = calculateCurrentMaxValue(slTpValueType);
        Pair<String, String> formattedRangeValues = getFormattedRangeValues(minValue, maxValue, valueEditText.getValueType());
        String minFormatted = formattedRangeValues.first;
        String maxFormatted = formattedRangeValues.second;

        String textToSet = currencySymbol + minFormatted + " - " + currencySymbol + maxFormatted;
        if (slTpValueType == SlTpValueType.STOP_LOSS) {
            tvSlValuesRange.setText(textToSet);
        } else {
            tvTpValuesRange.setText(textToSet);
        }

        // Update the keyboard helper view for the stop loss or take profit input field (if opened)
        if (mLossProfitKeyboardHelperView.getSlTpValueType() == slTpValueType) {
            mLossProfitKeyboardHelperView.setRangeValues(minFormatted, maxFormatted);
        }
    }

    private void updateKeyboardHelperRangeValues(SlTpValueType slTpValueType, AmountRateEnum valueType){
        // The bounds come from the field's own type, while valueType only picks the number
        // formatting; callers pass the field's current type, so the two match.
        double minValue = calculateCurrentMinValue(slTpValueType);
        double maxValue = calculateCurrentMaxValue(slTpValueType);
        Pair<String, String> formattedRangeValues = getFormattedRangeValues(minValue, maxValue, valueType);
        mLossProfitKeyboardHelperView.setRangeValues(formattedRangeValues.first, formattedRangeValues.second);
    }

    // Update the stop loss or take profit value and amount rate type in its input field
    private void updateCurrentSlTpValue(Position position, AmountRateEnum defaultAmountRateType, SlTpValueType slTpValueType) {
        boolean isStopLoss = slTpValueType == SlTpValueType.STOP_LOSS;
        AmountRateEditText valueEditText = isStopLoss ? amountRateStopLoss : amountRateTakeProfit;

        // A field the user has typed in or is editing is left as it is, so position notifications
        // do not change it under them.
        if ((isStopLoss ? stopLossChanged : takeProfitChanged) || valueEditText.hasFocus()) {
            return;
        }

        // Get the stop loss or take profit amount, text label and the default amount type from the position
        ResourceManager resourceManager = getResourceManager();
        double valueFromPosition = isStopLoss ? position.getStopLossValue() : position.getTakeProfitValue();
        CheckBox checkBox = isStopLoss ? cbOrderStopLoss : cbOrderTakeProfit;
        // Double.MIN_VALUE, the smallest positive double, marks that there is no value to fill;
        // valid stop loss and take profit values are compared against 0 above, so they never equal
        // it.
        double currentValue = Double.MIN_VALUE;

        // One of the stop loss or take profit values are set in the position level
        if (valueFromPosition > 0) {
            checkBox.setText(resourceManager.getResource(this, isStopLoss ? R.string.mo_edit_stop_loss : R.string.mo_edit_take_profit));
            currentValue = valueFromPosition;

        } else if (isNewPosition) {
            // It's a new position calculate default SL and TP value
            DataManager dataManager = DataManager.getInstance(this);
            TradingSettings tradingSettings = dataManager.getTradingSettings();
            currentValue = AssetsUtils.calculateDefaultSlTp(mMinusPlusLimitRate.getValue(), mMinusPlusLimitRate.getValue(),
                    mPosition, mAsset, mQuote, tradingSettings, slTpValueType);
            checkBox.setText(resourceManager.getResource(this, isStopLoss ? R.string.mo_add_stop_loss : R.string.mo_add_take_profit));
        }

        // The type is applied even when there is no value, so an empty field still shows the
        // preferred type.
        valueEditText.setValueType(defaultAmountRateType);
        if (currentValue == Double.MIN_VALUE) {
            return;
        }

        // The position stores its own type for each value, so the value is converted from that
        // type into the field's type.
        valueEditText.setValue(convertSlTpValue(currentValue, isStopLoss ? position.getStopLossType() : position.getTakeProfitType(),
                defaultAmountRateType, slTpValueType));
    }

    private double convertSlTpValue(double amount, AmountRateEnum oldValueType, AmountRateEnum newValueType, SlTpValueType slTpValueType) {
        boolean toGain = AssetsUtils.calculateToGain(mPosition.getSide(), slTpValueType);
        // Matching types pass the value through unchanged; otherwise any old type other than
        // Amount is treated as Rate.
        if (oldValueType != newValueType) {
            if (oldValueType == AmountRateEnum.Amount) {
                amount = amountToRate(amount, toGain);
            } else {
                amount = rateToAmount(amount, toGain);
            }
        }
        return amount;
    }

    // Convert SL/TP amount to rate
    private double amountToRate(double amount, boolean toGain) {
        // Conversions use the position's price and amount plus the quote's getNbc2AbcValue factor,
        // so the result moves with the live quote.
        return AssetsUtils.amountToRate(amount, mPosition.getPrice(), mPosition.getAmount(), toGain, mQuote.getNbc2AbcValue());
    }

    // Convert SL/TP rate to amount
    private double rateToAmount(double rate, boolean toGain) {
        return AssetsUtils.rateToAmount(rate, mPosition.getPrice(), mPosition.getAmount(), toGain, mQuote.getNbc2AbcValue());
    }

    // Update the data from the asset/quote fields that is a member of this dialog
    private void updateContentWithSymbolData() {
        // Both are plain map lookups by the position's symbol; a symbol missing from either map
        // leaves the field null.
        mAsset = getDataManager().getAssets().get(mPosition.getSymbol());
        mQuote = getDataManager().getQuotes().get(mPosition.getSymbol());
    }

    private void toggleAmountError(boolean active) {
        if (active) {
            // The message shown is the one set in initErrors; this only toggles visibility and the
            // field background.
            mMinusPlusAmountFieldError.showWithTheCurrentMessage();
            mMinusPlusAmount.setBackgroundValidationError();
        } else {
            mMinusPlusAmountFieldError.hide();
            mMinusPlusAmount.clearValidationError();
        }
    }

    private void toggleLimitRateError(boolean active) {
        if (active) {
            mMinusPlusLimitRateFieldError.showWithTheCurrentMessage();
            mMinusPlusLimitRate.setBackgroundValidationError();
        } else {
            mMinusPlusLimitRateFieldError.hide();
            mMinusPlusLimitRate.clearValidationError();
        }
    }

    // Toggle the server error view visibility
    private void toggleActionError(boolean active) {
        if (active) {
            // The check keeps repeated errors from starting a second expand animation.
            if (mErrorView.getVisibility() != View.VISIBLE) {
                // Shrink (height) the data view and show the error view (where the current y is the data view y but below the visible area)
                float startingTopMargin = (float) editOrderDataContent.getTag();
                // The data content slides down by the error view's height while the main content
                // grows by the same amount; the animated fraction runs from 0 to 1, so a saved
                // height of 800 with an error view of 120 gives 830 at a fraction of 0.25 and 920
                // at the end.
                editOrderDataContent.animate().y(startingTopMargin + mErrorView.getHeight()).setDuration(ERROR_VIEW_ANIMATION_DURATION).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int currentHeight = (int) editOrderMainContent.getTag();
                        editOrderMainContent.getLayoutParams().height = (int) (currentHeight + (float) animation.getAnimatedValue() * mErrorView.getHeight());
                        editOrderMainContent.requestLayout();
                    }
                }).start();
                mErrorView.setVisibility(View.VISIBLE);
                // The error view slides into the data content's original Y, the space the data
                // content has just left.
                mErrorView.animate().y(startingTopMargin).setDuration(ERROR_VIEW_ANIMATION_DURATION).start();
            }

        } else {
            // Only a visible error view is animated away, so repeated hide calls do nothing.
            if (mErrorView.getVisibility() == View.VISIBLE) {
                // Restore (height) the data view and hide the error view (y new value is below the visible area)
                float startingTopMargin = (float) editOrderDataContent.getTag();
                editOrderDataContent.animate().y(startingTopMargin).setDuration(ERROR_VIEW_ANIMATION_DURATION).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The error view becomes invisible only when the animation reaches its
                        // end; INVISIBLE also counts as hidden in the check above.
                        if ((float) animation.getAnimatedValue() == 1f) {
                            mErrorView.setVisibility(View.INVISIBLE);
                        }
                        int currentHeight = (int) editOrderMainContent.getTag();
                        // The height runs from the saved height plus the error view height down to
                        // the saved height. With a saved height of 800 and an error view of 120, a
                        // fraction of 0.5 gives 860 and 1 gives 800.
                        editOrderMainContent.getLayoutParams().height = (int) (currentHeight + ((1.0f - (float) animation.getAnimatedValue()) * mErrorView.getHeight()));
                        editOrderMainContent.requestLayout();
                    }
                }).start();
                // The error view slides back to the Y saved after the first layout.
                float endingTopMargin = (float) mErrorView.getTag();
                mErrorView.animate().y(endingTopMargin).setDuration(ERROR_VIEW_ANIMATION_DURATION).start();
            }
        }
    }

    // Hide the keyboard and the keyboard helper view (if opened)
    private void hideKeyboard() {
        // Both the system keyboard and whichever helper view is open are closed together.
        LayoutUtils.hideSoftKeyboard(this);
        toggleKeyboardHelper(false);
    }

    private void toggleKeyboardHelper(boolean active){
        // false hides both helpers; true shows only the helper that matches the focused field, and
        // with none of the four fields focused nothing changes.
        if (!active) {
            if (mAmountRateKeyboardHelperView.getVisibility() == View.VISIBLE) {
                mAmountRateKeyboardHelperView.setVisibility(View.GONE);
            }

            if (mLossProfitKeyboardHelperView.getVisibility() == View.VISIBLE) {
                mLossProfitKeyboardHelperView.setVisibility(View.GONE);
            }
        } else if (amountRateStopLoss.hasFocus() || amountRateTakeProfit.hasFocus()) {
            if (mAmountRateKeyboardHelperView.getVisibility() == View.VISIBLE) {
                mAmountRateKeyboardHelperView.setVisibility(View.GONE);
            }

            if (mLossProfitKeyboardHelperView.getVisibility() != View.VISIBLE) {
                mLossProfitKeyboardHelperView.setVisibility(View.VISIBLE);
            }
        } else if (mMinusPlusAmount.hasFocus() || mMinusPlusLimitRate.hasFocus()) {
            if (mLossProfitKeyboardHelperView.getVisibility() == View.VISIBLE) {
                mLossProfitKeyboardHelperView.setVisibility(View.GONE);
            }

            if (mAmountRateKeyboardHelperView.getVisibility() != View.VISIBLE) {
                mAmountRateKeyboardHelperView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showChartIconClick() {
        // The chart's icon always returns to normal portrait.
        hideChart(false);
    }

    @Override
    public void onKeyboardOpened() {
        // Only the four edit fields react; opening the keyboard for any other view changes nothing
        // here.
        if (amountRateStopLoss.hasFocus() || amountRateTakeProfit.hasFocus() || mMinusPlusAmount.hasFocus() ||
                mMinusPlusLimitRate.hasFocus()) {
            toggleKeyboardHelper(true);
            // The server error is dismissed as soon as editing resumes, and only the focused
            // field's own error is cleared.
            toggleActionError(false);

            if (amountRateStopLoss.hasFocus()) {
                amountRateStopLossFieldError.hide();
                amountRateStopLoss.clearError();
            } else if (amountRateTakeProfit.hasFocus()) {
                amountRateTakeProfitFieldError.hide();
                amountRateTakeProfit.clearError();
            } else if (mMinusPlusAmount.hasFocus()) {
                toggleAmountError(false);
            } else if (mMinusPlusLimitRate.hasFocus()) {
                toggleLimitRateError(false);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus stops the sensor and resets the state, so switching starts again
        // from portrait watching when focus returns.
        if (!hasFocus) {
            mOrientationEventListener.disable();
            mSensorStateChanges = SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES;
        } else if (MiscUtils.isOnline(this)) {
            mOrientationEventListener.enable();
        }
    }

    @Override
    public void onKeyboardClosed() {
        // Closing the keyboard validates the whole form, so errors appear as soon as editing ends.
        toggleKeyboardHelper(false);
        validateValues();
    }

    @Override
    public void onDialogDismissed(Dialog dialog) {
    }

    @Override
    public void onErrorDismissed() {
        // Dismissing the server error slides the error view away and gives the space back to the
        // form.
        toggleActionError(false);
    }

    @Override
    public void onConnectorCallDone(ConnectorResponse response) {

        // The loading panel is hidden before either outcome is handled.
        onSetLoadingPanelVisibility(false);

        if (response.getError() != null) {

            ConnectorError connectorError = response.getError();
            // The error is translated in place before its message is shown in the error view.
            getResourceManager().translateError(connectorError);
            mErrorView.setError(response.getError().getMessage());
            toggleActionError(true);

        } else {

            OpenPositionResponseData data = (OpenPositionResponseData) response.getData();

            // The returned open position is stored in the data manager before the result is sent
            // back.
            getDataManager().loadOpenPosition(data, true);

            Intent intent = new Intent();
            // Result code 1006 returns the position's display id, not the GUID used for the
            // request.
            intent.putExtra("extra.positionId", mPosition.getDisplayId());
            setResult(1006, intent);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the early one in onCreate and the result paths, slides the
        // screen out upward.
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_up);
    }

    @Override
    protected void updateNetworkStatus() {
        super.updateNetworkStatus();

        // Going offline closes the chart and stops the sensor; the reset after hideChart replaces
        // the waiting state that hideChart set, so switching starts from portrait watching again.
        if (!MiscUtils.isOnline(this)) {
            hideChart(false);
            mOrientationEventListener.disable();
            mSensorStateChanges = SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES;
        } else if (hasWindowFocus()) {
            mOrientationEventListener.enable();
        }
    }
}
