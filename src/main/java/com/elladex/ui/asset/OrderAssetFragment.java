/*
 * Drives a limit-order ticket for one symbol: an amount field checked against the asset's limits,
 * a limit-rate field checked against bands around the live bid and ask, buy and sell tiles, and a
 * cashback estimate. onCreate loads the asset and quote by the symbol argument, because the view
 * setup in onViewCreated reads their limits, precision and prices. onResume refreshes both and
 * subscribes to symbol notifications until onPause; each notification rebuilds the rate rules and
 * forces validation. Validation results set the buy and sell flags and tile colours, and
 * mIsAmountValid lets an invalid amount keep both tiles disabled. A tap on an enabled tile builds
 * a limit Order and passes it to the listener given through setListener.
 */
package com.elladex.ui.asset;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elladex.R;
import com.elladex.listeners.AssetFieldListener;
import com.elladex.listeners.AssetFragmentInterface;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Asset;
import com.elladex.models.Order;
import com.elladex.models.Quote;
import com.elladex.models.ValidationRule;
import com.elladex.models.enums.BonusStatus;
import com.elladex.models.enums.EditBoxType;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.tracking.FirebaseAnalyticsKt;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.views.AmountEditMinusPlus;
import com.elladex.ui.views.SmartQuoteTextView;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderAssetFragment extends BaseFragment implements NotificationReceivedListener, AssetFragmentInterface {

    /**
     * minusPlusAmount holds the order size and minusPlusLimitRate the limit price; each is checked
     * against the rule list set on it.
     */
    private AmountEditMinusPlus minusPlusAmount, minusPlusLimitRate;

    private ViewGroup vgBuy, vgSell, vgBuySellContainer;

    private SmartQuoteTextView quoteTV;

    private TextView
            txtAmountError,
            txtBid,
            txtAsk,
            txtBidTitle,
            txtAskTitle;

    private ViewGroup vgCashbackContainer;
    private TextView txtCashbackAmount, txtCashbackGiftIcon;

    /**
     * Read by the tile click handlers and start false, so taps are ignored until enableButtons
     * runs; disableButtons and per-rule failures in the rate validator clear them again.
     */
    private boolean mIsSellEnable, mIsBuyEnable;
    /**
     * Set by the amount validator and read by the rate validator, so an invalid amount disables
     * both tiles whatever the rate's state.
     */
    private boolean mIsAmountValid = true;

    private String mSymbol;
    private Asset mAsset;
    private Quote mQuote;
    /**
     * Stays null until setListener is called, which is why every use goes through a null check.
     */
    private AssetFieldListener mListener;

    public OrderAssetFragment() {
    }

    /**
     * An amount of 0 means "no preset": initMinusPlusAmount then falls back to the asset's default
     * amount.
     */
    public static OrderAssetFragment newInstance(String symbol, double amount) {
        OrderAssetFragment fragment = new OrderAssetFragment();
        Bundle args = new Bundle();
        args.putString("extra.symbol", symbol);
        args.putDouble("extra.amount", amount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the key that newInstance writes.
        mSymbol = getArguments().getString("extra.symbol");
        // Must run before onViewCreated, whose init methods read mAsset's amount limits, units and
        // quote precision.
        mAsset = getDataManager().getAssets().get(mSymbol);
        mQuote = getDataManager().getQuotes().get(mSymbol);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_asset_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vgCashbackContainer = view.findViewById(R.id.vgCashbackContainer);
        txtCashbackAmount = view.findViewById(R.id.txtCashbackAmount);
        txtCashbackGiftIcon = view.findViewById(R.id.txtCashbackGiftIcon);

        // The cast requires the host activity to be an AppCompatActivity.
        vgCashbackContainer.setOnClickListener(v -> getDialogManager().showCashbackTutorial((AppCompatActivity)getActivity(), false, false));

        txtAsk = view.findViewById(R.id.txtAsk);
        txtAskTitle = view.findViewById(R.id.txtAskTitle);
        txtBid = view.findViewById(R.id.txtBid);
        txtBidTitle = view.findViewById(R.id.txtBidTitle);
        vgBuySellContainer = view.findViewById(R.id.vgBuySellContainer);

        quoteTV = view.findViewById(R.id.orderAssetQuoteTextView);
        txtAmountError = view.findViewById(R.id.txtAmountFieldError);

        // The error text is built once from the asset's min and max; it stays hidden until the
        // amount validator reports a failure.
        setAmountError();

        minusPlusAmount = view.findViewById(R.id.minusPlusAmount);
        initMinusPlusAmount();

        minusPlusLimitRate = view.findViewById(R.id.minusPlusLimitRate);
        initMinusPlusLimitRate();

        // The field starts with no error shown and its error background cleared, whatever the
        // initial value is.
        toggleAmountError(false);

        vgSell = view.findViewById(R.id.vgSell);
        vgBuy = view.findViewById(R.id.vgBuy);

        vgSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if sell is disabled then return
                if (!mIsSellEnable) {
                    return;
                }

                // Focus moves to the tile and off the amount field before onDealClicked reads both
                // fields' current values.
                v.requestFocus();

                // clear focus from the amount field
                minusPlusAmount.clearFocus();

                // Sell maps to isBuy false, so the order side becomes OrderSide.Sell.
                onDealClicked(false);
            }
        });

        vgBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if buy is disabled then return
                if (!mIsBuyEnable) {
                    return;
                }

                v.requestFocus();

                // clear focus from the amount field
                minusPlusAmount.clearFocus();
                onDealClicked(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing before subscribing brings the view up to date with data that changed while
        // the fragment was paused; updateQuotes also re-validates the rate.
        updateAssets();
        updateQuotes();
        // Paired with off in onPause, so no symbol updates arrive while the fragment is paused.
        getNotificationsManager().on(NotificationsManager.NotificationType.Symbol, mSymbol, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getNotificationsManager().off(NotificationsManager.NotificationType.Symbol, mSymbol, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only calls super; the state is rebuilt from the arguments and the data manager on
        // recreation.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType type) {
        // Only Symbol notifications are handled; any other type is ignored.
        switch (type) {
            case Symbol:
                updateAssets();
                updateQuotes();
                break;
        }
    }

    private void setAmountError() {
        FirebaseAnalyticsKt.trackObjectState(mAsset, "asset");

        HashMap<String, String> data = new HashMap<>();
        // Both limits are formatted the same way and fill the MIN_VALUE and MAX_VALUE placeholders
        // of the error string.
        data.put("MIN_VALUE", MiscUtils.getSimpleDisplayValue(mContext, mAsset.getAmountMin(), MiscUtils.ValueType.None, false, true, false));
        data.put("MAX_VALUE", MiscUtils.getSimpleDisplayValue(mContext, mAsset.getAmountMax(), MiscUtils.ValueType.None, false, true, false));
        txtAmountError.setText(getResourceManager().getResourceFormatted(mContext, R.string.mo_amount_error, data));
    }

    /**
     * GONE rather than INVISIBLE, so the error line takes no space while hidden; the field's
     * background follows the same state.
     */
    private void toggleAmountError(boolean show) {
        int vis = show ? View.VISIBLE : View.GONE;
        txtAmountError.setVisibility(vis);
        if (show) {
            minusPlusAmount.setBackgroundValidationError();
        } else {
            minusPlusAmount.clearValidationError();
        }
    }

    /**
     * Styles the field, installs the min and max rule with the default and step, attaches
     * listeners, then sets units, input filter, precision and the starting value.
     */
    private void initMinusPlusAmount() {
        FirebaseAnalyticsKt.trackObjectState(mAsset, "asset");

        setPlusMinusEditTextStyle(minusPlusAmount);

        minusPlusAmount.setStartEmpty(true);
        setAmountDefaults();

        minusPlusAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done asks the listener to close its helper; returning false leaves the event
                // unconsumed so the editor's own Done handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // we should disable keyboard
                    AssetFieldListener listener = getListener();
                    if (listener!=null)
                        listener.closeHelper();
                }
                return false;
            }
        });

        minusPlusAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // if we don't have focus don't do anything
                if (!hasFocus) return;

                // Gaining focus hides any earlier amount error and tells the listener the amount
                // box is active.
                toggleAmountError(false);
                AssetFieldListener listener = getListener();
                if (listener!=null)
                    listener.onFieldHasFocus(EditBoxType.AMOUNT);
            }
        });

        minusPlusAmount.setFieldValidationListener(new FieldValidationListener() {
            @Override
            public void onFieldResolved() {
            }

            @Override
            public void onFieldValid() {
                // A valid amount does not re-enable the tiles here; they come back only when the
                // rate validator next reports valid.
                mIsAmountValid = true;
                toggleAmountError(false);
            }

            @Override
            public void onFieldInvalid() {
            }

            @Override
            public void onShowValidationError(String errorText) {
                // Only the background is marked; the error text is shown only in the failing-rule
                // callback below.
                minusPlusAmount.setBackgroundValidationError();
            }

            @Override
            public void onClearValidationError() {
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> failingRuleList) {
                // A failing amount raises the flag, shows the min and max message, and disables
                // both tiles at once.
                mIsAmountValid = false;
                toggleAmountError(true);
                disableButtons();
            }
        });

        // Each amount change recomputes the cashback estimate, which scales linearly with the
        // amount.
        minusPlusAmount.setOnAmountValueChangeListener(value -> updateCashbackBonus());

        minusPlusAmount.setAdditionalData(mAsset != null ? mAsset.getUnits() : "");
        // The digit count of the maximum amount sets the input filter, or -1 when there is no
        // asset.
        minusPlusAmount.setDecimalFilter(mAsset != null ? ValidationUtils.getDigitCount(mAsset.getAmountMax()) : -1);
        minusPlusAmount.setPrecision(2);
        double amount = getArguments().getDouble("extra.amount");
        // For example, newInstance(symbol, 0) starts at the asset's default amount, while
        // newInstance(symbol, 2.5) starts at 2.5.
        minusPlusAmount.setAmountValue(amount == 0 ? mAsset.getAmountDefault() : amount);
    }

    private void setAmountDefaults() {
        FirebaseAnalyticsKt.trackObjectState(mAsset, "asset");

        // A single BETWEEN rule on the asset's min and max, checked at ALWAYS timing, with
        // separate messages for too small and too large.
        ValidationRule rule = new ValidationRule(
                ValidationRule.ValidationName.AMOUNT,
                mAsset.getAmountMin(),
                mAsset.getAmountMax(),
                ValidationRule.ValidationAct.BETWEEN,
                ValidationRule.ValidationTiming.ALWAYS,
                R.string.mo_error_validation_amount_min,
                R.string.mo_error_validation_amount_max,
                true);

        ArrayList<ValidationRule> rules = new ArrayList<>();
        rules.add(rule);

        minusPlusAmount.setValidationArray(rules);

        // next set defaults and step
        minusPlusAmount.setDefaultAndJump(mAsset.getAmountDefault(), mAsset.getAmountJumps());
    }

    /**
     * Bid texts belong to the sell tile and ask texts to the buy tile, matching the SELL and BUY
     * cases in the rate validator.
     */
    public void enableButtons() {
        txtBid.setTextColor(getResources().getColor(R.color.asset_direction_text_color));
        txtBidTitle.setTextColor(getResources().getColor(R.color.asset_direction_text_color));

        txtAsk.setTextColor(getResources().getColor(R.color.asset_direction_text_color));
        txtAskTitle.setTextColor(getResources().getColor(R.color.asset_direction_text_color));

        mIsSellEnable = true;
        mIsBuyEnable = true;
    }

    /**
     * Greys both tiles and clears both flags, so the click handlers return before building an
     * order.
     */
    public void disableButtons() {
        txtBid.setTextColor(getResources().getColor(R.color.asset_buysell_color_disable_color));
        txtBidTitle.setTextColor(getResources().getColor(R.color.asset_buysell_color_disable_color));

        txtAsk.setTextColor(getResources().getColor(R.color.asset_buysell_color_disable_color));
        txtAskTitle.setTextColor(getResources().getColor(R.color.asset_buysell_color_disable_color));

        mIsSellEnable = false;
        mIsBuyEnable = false;
    }

    private void updateCashbackBonus() {
        // With no cashback bonus the container is hidden and nothing is computed.
        if (getDataManager().getCashbackBonus() == null) {
            vgCashbackContainer.setVisibility(View.GONE);
            return;
        }

        // cashback = spread * nbc2abc * amount * coefficient * pip
        float amount = (float) minusPlusAmount.getValue();
        float factor = getDataManager().getCashbackBonus().getCoefficient();

        float pip = mAsset.getPipValue();
        boolean isVerySmallPip = false;
        // A pip of 0.0001 or less is scaled up by 10000 before the product and the result divided
        // back afterwards, so the net value is unchanged. For example, spread 2, nbc2abc 1, amount
        // 1000, coefficient 0.5 and pip 0.0001 give pip 1, a product of 1000, then 0.1.
        if (pip <= 0.0001f) {
            pip *= 10000;
            isVerySmallPip = true;
        }

        float cashbackAmount = (float) (mAsset.getSpread() * mQuote.getNbc2AbcValue() * amount * factor * pip);

        if (isVerySmallPip) {
            cashbackAmount /= 10000;
        }

        int decimalPlaces;
        // At 10 or more the value is floored to whole units (12.7 shows as 12); below 10 it keeps
        // one decimal, so 0.1 from the example shows with one place.
        if (cashbackAmount >= 10) {
            cashbackAmount = (int) Math.floor(cashbackAmount);
            decimalPlaces = 0;
        } else {
            decimalPlaces = 1;
        }

        txtCashbackAmount.setText(MiscUtils.getCashbackDisplayValue(cashbackAmount, decimalPlaces));
        vgCashbackContainer.setVisibility(View.VISIBLE);


        // An active bonus uses the theme colour; any other status greys both the gift icon and the
        // amount.
        int color = getDataManager().getCashbackBonus().getStatus().equals(BonusStatus.Active)
                ? R.color.cashback_theme_color
                : R.color.cashback_disable_text;
        txtCashbackGiftIcon.setTextColor(getResources().getColor(color));
        txtCashbackAmount.setTextColor(getResources().getColor(color));

    }

    private void initMinusPlusLimitRate() {
        setPlusMinusEditTextStyle(minusPlusLimitRate);

        minusPlusLimitRate.setStartEmpty(true);

        // The trading setting is a percent. With a setting of 5 and quote precision 4, percentage
        // is 0.05 and step is 0.0001.
        float percentage = (float) getDataManager().getTradingSettings().getLimitMinDistanceRate() / 100;
        double step = 1 / Math.pow(10, (double) mAsset.getQuotePrecision());

        // Continuing the example with bid 1.2000 and ask 1.2002: the default is 1.14 - 0.0001 =
        // 1.1399, one step below the lower edge of 1.14, and the maximum is about 1.26021.
        minusPlusLimitRate.setDefaultAndJump(Double.parseDouble(getQuote().getBid()) * (1 - percentage) - step, step);
        minusPlusLimitRate.setDefaultMaxValue(Double.parseDouble(getQuote().getAsk()) * (1 + percentage));
        minusPlusLimitRate.setDefaultMinValue(Double.parseDouble(getQuote().getBid()) * (1 - percentage));

        minusPlusLimitRate.setStayEmpty(true);

        minusPlusLimitRate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // we should disable keyboard
                    AssetFieldListener listener = getListener();
                    if (listener!=null)
                        listener.closeHelper();
                }
                return false;
            }
        });

        minusPlusLimitRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // if we don't have focus don't do anything
                if (!hasFocus) return;

                // Focusing the rate field also hides the amount error and reports LIMIT_ORDER to
                // the listener.
                toggleAmountError(false);
                AssetFieldListener listener = getListener();
                if (listener!=null)
                    listener.onFieldHasFocus(EditBoxType.LIMIT_ORDER);
            }
        });

        minusPlusLimitRate.setPrecision(mAsset.getQuotePrecision());
        // One more digit than the mid price's digit count is allowed.
        minusPlusLimitRate.setDecimalFilter(ValidationUtils.getDigitCount(getQuote().getMidValue()) + 1);

        minusPlusLimitRate.setFieldValidationListener(new FieldValidationListener() {
            @Override
            public void onFieldResolved() {
            }

            @Override
            public void onFieldValid() {
                // A valid rate enables the tiles only when the amount is also valid.
                if (mIsAmountValid) {
                    enableButtons();
                } else {
                    disableButtons();
                }
            }

            @Override
            public void onFieldInvalid() {
            }

            @Override
            public void onShowValidationError(String errorText) {
            }

            @Override
            public void onClearValidationError() {
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> failingRuleList) {
                // Exactly two failing rules, or an invalid amount, disables both directions
                // without looking at which rules failed.
                if (failingRuleList.size() == 2 || !mIsAmountValid) {
                    disableButtons();
                    return;
                }

                // Otherwise both tiles are enabled first, and then only the side named by each
                // failing rule is disabled: BUY greys the ask texts and blocks buying, SELL greys
                // the bid texts and blocks selling.
                enableButtons();

                for (ValidationRule failingRule : failingRuleList) {

                    switch (failingRule.getName()) {
                        case BUY:
                            txtAsk.setTextColor(getResources().getColor(R.color.asset_buysell_color_disable_color));
                            txtAskTitle.setTextColor(getResources().getColor(R.color.asset_buysell_color_disable_color));
                            mIsBuyEnable = false;
                            break;

                        case SELL:
                            txtBid.setTextColor(getResources().getColor(R.color.asset_buysell_color_disable_color));
                            txtBidTitle.setTextColor(getResources().getColor(R.color.asset_buysell_color_disable_color));
                            mIsSellEnable = false;
                            break;
                    }
                }
            }
        });
    }

    /**
     * Falls back to a fresh lookup when no quote has been cached yet.
     */
    private Quote getQuote() {
        if (mQuote == null)
            mQuote = getDataManager().getQuotes().get(mSymbol);
        return mQuote;
    }

    private void updateQuotes() {
        // The cached quote is replaced on every refresh, so the bands below and the order's quote
        // GUID use the latest prices.
        mQuote = getDataManager().getQuotes().get(mSymbol);
        quoteTV.updateQuotes(mAsset, mQuote);

        ArrayList<ValidationRule> minusPlusRules;
        float percentage;

        minusPlusRules = new ArrayList<>();
        // Same percent setting as in initMinusPlusLimitRate, so the bands match the field's
        // default and its min and max.
        percentage = (float) getDataManager().getTradingSettings().getLimitMinDistanceRate() / 100;
        ValidationRule rule;

        // BUY band around the ask, marked OUTSIDE. For example, ask 1.2002 with 5 percent gives
        // roughly 1.14019 to 1.26021.
        rule = new ValidationRule(
                ValidationRule.ValidationName.BUY,
                getQuote().getAskValue() * (1 - percentage),
                getQuote().getAskValue() * (1 + percentage),
                ValidationRule.ValidationAct.OUTSIDE,
                ValidationRule.ValidationTiming.ALWAYS,
                R.string.mo_error_validation_amount_min,
                R.string.mo_error_validation_amount_max,
                false);

        minusPlusRules.add(rule);

        // SELL band around the bid, built the same way from the bid value.
        rule = new ValidationRule(
                ValidationRule.ValidationName.SELL,
                mQuote.getBidValue() * (1 - percentage),
                mQuote.getBidValue() * (1 + percentage),
                ValidationRule.ValidationAct.OUTSIDE,
                ValidationRule.ValidationTiming.ALWAYS,
                R.string.mo_error_validation_amount_min,
                R.string.mo_error_validation_amount_max,
                false);

        minusPlusRules.add(rule);

        // Per-side lower bound of one quote tick, for example 0.0001 at precision 4, with no
        // practical upper bound.
        rule = new ValidationRule(
                ValidationRule.ValidationName.BUY,
                Math.pow(10, (float) -mAsset.getQuotePrecision()),
                Double.MAX_VALUE,
                ValidationRule.ValidationAct.BETWEEN,
                ValidationRule.ValidationTiming.ALWAYS,
                R.string.mo_error_validation_amount_min,
                R.string.mo_error_validation_amount_max,
                true);

        minusPlusRules.add(rule);

        rule = new ValidationRule(
                ValidationRule.ValidationName.SELL,
                Math.pow(10, -mAsset.getQuotePrecision()),
                Double.MAX_VALUE,
                ValidationRule.ValidationAct.BETWEEN,
                ValidationRule.ValidationTiming.ALWAYS,
                R.string.mo_error_validation_amount_min,
                R.string.mo_error_validation_amount_max,
                true);

        minusPlusRules.add(rule);

        rule = new ValidationRule(
                ValidationRule.ValidationName.RATE,
                Math.pow(10, -mAsset.getQuotePrecision()),
                Double.MAX_VALUE,
                ValidationRule.ValidationAct.BETWEEN,
                ValidationRule.ValidationTiming.ON_END,
                R.string.mo_error_validation_amount_min,
                R.string.mo_error_validation_amount_max,
                true);

        // Four rules go in: two bands and two one-tick minimums. Forcing validation runs the rate
        // callbacks at once, so the tiles reflect the new prices without waiting for user input.
        minusPlusLimitRate.setValidationArray(minusPlusRules);
        minusPlusLimitRate.forceValidation();

        // Recomputed here because the estimate depends on the quote's nbc2abc value.
        updateCashbackBonus();
    }

    private void onDealClicked(boolean isBuy) {
        double amount = minusPlusAmount.getValue();
        double rate = minusPlusLimitRate.getValue();
        // Guests send a null account GUID; signed-in users send the GUID of their first account.
        String accountGuid = getStateManager().getIsGuest() ? null : getDataManager().getUser().getAccounts()[0].getGUID();
        OrderSide orderSide = isBuy ? OrderSide.Buy : OrderSide.Sell;

        // Always a Limit order, carrying the latest quote's GUID and the two field values as read
        // at tap time.
        Order order = new Order(mAsset.getSymbol(), OrderType.Limit, orderSide, amount, Double.valueOf(String.valueOf(rate)), mQuote.getGUID(), accountGuid);
        AssetFieldListener listener = getListener();
        if (listener!=null)
            listener.onOpenPositionClicked(order);
    }

    /**
     * Called together with updateQuotes on resume and on each symbol notification.
     */
    private void updateAssets() {
        mAsset = getDataManager().getAssets().get(mSymbol);
    }

    private void setPlusMinusEditTextStyle(AmountEditMinusPlus minusPlusEditText) {
        minusPlusEditText.setFontSize(mContext.getResources().getDimension(R.dimen.asset_amount_limit_count_font_size));
    }

    private AssetFieldListener getListener() {
        return mListener;
    }

    /**
     * Throws ClassCastException if the fragment passed in does not implement AssetFieldListener.
     */
    @Override
    public void setListener(Fragment listener) {
        mListener = (AssetFieldListener) listener;
    }

    /**
     * Only while the rate field has focus and the view exists: the bottom of the buy and sell
     * container plus the sell tile's end margin. In every other case it returns 0.
     */
    @Override
    public int getTopKeyboardViewLocation() {
        if (minusPlusLimitRate.hasFocus() && getView() != null) {
            // The cast assumes the sell tile sits in a LinearLayout.
            return vgBuySellContainer.getBottom() + ((LinearLayout.LayoutParams) vgSell.getLayoutParams()).getMarginEnd();
        }

        return 0;
    }

    /**
     * Returns a new list each call, in the order amount field, rate field, buy tile, sell tile.
     */
    public ArrayList<View> getGhostElements() {
        ArrayList<View> views = new ArrayList<>();
        views.add(minusPlusAmount);
        views.add(minusPlusLimitRate);
        views.add(vgBuy);
        views.add(vgSell);
        return views;
    }
}
