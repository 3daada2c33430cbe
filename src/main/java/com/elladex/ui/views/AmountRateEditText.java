/*
 * Composite numeric input that inflates a layout holding an EditText, a currency label, a rate
 * label and an amount sign, and keeps a parsed double in step with the typed text. The text
 * watcher parses each user edit into mValue, while setValue writes a formatted value back with the
 * watcher detached so it is not parsed again. Tapping the currency or rate label does not change
 * the mode: it reports the current value and the requested type to the listener, and the mode
 * changes only when setValueType is called. setValueType relies on the colours and views that init
 * resolves, so it must run after construction.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.ui.enums.AmountRateEnum;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An edit text composed of the entered value, and a currency, or rate switcher at the end
 */
public class AmountRateEditText extends RelativeLayout {
    private EditText editValue;
    private TextView txtCurrency, txtRate, txtAmountSign;
    /**
     * Null until setValueType is called; while null, neither label click is ignored and setValue
     * uses the non-rate precision of 2.
     */
    private AmountRateEnum mValueType;
    /**
     * Mirrors the last parsed text, or the exact value passed to setValue; empty text is stored as
     * 0.
     */
    private double mValue = 0;
    private TextWatcher mTextWatcher;
    private android.view.View.OnFocusChangeListener mFocusListener;
    private ValueTypeClickListener valueTypeClickListener;
    private KeyPressedListener keyPressedListener;
    /**
     * Used by setValue only in Rate mode, so changing it affects only later setValue calls, not
     * the text already shown.
     */
    private int ratePrecision = 2;
    private int mSelectedForeground, mUnselectedForeground, mSelectedBackground, mUnselectedBackground;

    public AmountRateEditText(Context context) {
        super(context);
        init(context);
    }

    public AmountRateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AmountRateEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this
        // RelativeLayout, which is why findViewById on this finds them.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.amount_rate_edit_text, this, true);
        // In the layout editor preview the method stops here, so colours, child views and
        // listeners stay unset; hasFocus checks isInEditMode for the same reason.
        if (isInEditMode()) {
            return;
        }

        mSelectedForeground = ContextCompat.getColor(context, R.color.input_amount_rate_selected_text_color);
        mUnselectedForeground = ContextCompat.getColor(context, R.color.input_amount_rate_unselected_text_color);
        mSelectedBackground = ContextCompat.getColor(context, R.color.input_amount_rate_selected_background_color);
        mUnselectedBackground = ContextCompat.getColor(context, R.color.g_transparent);

        editValue = findViewById(R.id.editAmount);
        txtCurrency = findViewById(R.id.txtCurrency);
        txtRate = findViewById(R.id.txtRate);
        txtAmountSign = findViewById(R.id.amountSign);
        // The sign is read once from the active account's currency when the view is built and is
        // not refreshed later.
        txtAmountSign.setText(MiscUtils.getApp(context).getStateManager().getActiveAccountCurrencySymbol(context));

        // The outer listener gets the inner field's focus changes; if none is set, gaining focus
        // does not clear the error either.
        editValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (mFocusListener != null) {
                if (hasFocus) {
                    clearError();
                }
                mFocusListener.onFocusChange(v, hasFocus);
            }
        });

        txtCurrency.setOnClickListener(v -> {
            // Clicking the label of the type that is already active does nothing, so the listener
            // only hears about real switches.
            if (mValueType == AmountRateEnum.Amount) return;
            if (valueTypeClickListener != null) {
                valueTypeClickListener.onValueTypeClicked(mValue, AmountRateEnum.Amount);
            }
        });
        txtRate.setOnClickListener(v -> {
            if (mValueType == AmountRateEnum.Rate) return;
            if (valueTypeClickListener != null) {
                valueTypeClickListener.onValueTypeClicked(mValue, AmountRateEnum.Rate);
            }
        });

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //not used
            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                // A lone "." becomes "0." by inserting at the start; the insert notifies this
                // watcher again, and that pass parses "0." to 0.
                if (txt.equals("."))
                {
                    s.insert(0, "0" );
                    mValue = 0;
                }
                else
                {
                    // Empty text yields 0, so getValue cannot tell an empty field from a typed
                    // zero; isEmpty looks at the text instead.
                    mValue = MiscUtils.isEmpty(txt) ? 0 : Double.valueOf(txt);
                }
            }
        };
        editValue.addTextChangedListener(mTextWatcher);
        // Returning false leaves the key event unconsumed, so the EditText still handles it after
        // the listener is told.
        editValue.setOnKeyListener((v, keyCode, event) -> {
            if (keyPressedListener != null) keyPressedListener.onKeyPressed();
            return false;
        });
    }

    public AmountRateEnum getValueType() {
        return mValueType;
    }

    public void setValueType(AmountRateEnum valueType) {
        this.mValueType = valueType;
        // Anything other than Amount, including Rate or null, styles the rate label as the
        // selected one.
        boolean shouldBeSelected = valueType == AmountRateEnum.Amount;

        int amountForeground = shouldBeSelected ? mSelectedForeground : mUnselectedForeground;
        int rateForeground = shouldBeSelected ? mUnselectedForeground : mSelectedForeground;
        int amountBackground = shouldBeSelected ? mSelectedBackground : mUnselectedBackground;
        int rateBackground = shouldBeSelected ? mUnselectedBackground : mSelectedBackground;
        // The selected label is drawn larger: currency 16dp against 14dp, rate 10dp against 9dp.
        float amountFontSize = shouldBeSelected ? 16f : 14f;
        float rateFontSize = shouldBeSelected ? 10f : 9f;

        txtCurrency.setTextSize(TypedValue.COMPLEX_UNIT_DIP, amountFontSize);
        txtCurrency.setTextColor(amountForeground);
        txtCurrency.setBackgroundColor(amountBackground);
        txtRate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, rateFontSize);
        txtRate.setTextColor(rateForeground);
        txtRate.setBackgroundColor(rateBackground);
        // Changing the type drops any error background, and the amount sign shows only in Amount
        // mode.
        clearError();
        txtAmountSign.setVisibility(shouldBeSelected ? VISIBLE : GONE);
    }

    public double getValue() {
        return mValue;
    }

    public void setValue(double value) {
        this.mValue = value;
        // Detaching the watcher keeps mValue at the exact double passed in rather than the
        // formatted text; for example a rate of 1.23456 stays 1.23456 in getValue until the user
        // edits the field.
        editValue.removeTextChangedListener(mTextWatcher);
        // The precision depends on mValueType at the time of the call, so set the type before the
        // value.
        editValue.setText(MiscUtils.roundDecimal(value, 0, mValueType == AmountRateEnum.Rate ? ratePrecision : 2, false));
        editValue.addTextChangedListener(mTextWatcher);
    }

    public void setRatePrecision(int ratePrecision) {
        this.ratePrecision = ratePrecision;
    }

    public void setValueTypeClickListener(ValueTypeClickListener valueTypeClickListener) {
        this.valueTypeClickListener = valueTypeClickListener;
    }

    /**
     * Stores the listener instead of registering it on this layout, so only the inner EditText's
     * focus changes reach it.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        mFocusListener = l;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editValue.setOnEditorActionListener(l);
    }

    public void setImeOptions(int imeOptions) {
        editValue.setImeOptions(imeOptions);
    }

    @Override
    public boolean hasFocus() {
        // Reports the inner field's focus, since the layout itself is not the focused view.
        return !isInEditMode() && editValue.hasFocus();
    }

    public boolean isEmpty() {
        return MiscUtils.isEmpty(editValue.getText().toString());
    }

    /**
     * Drops any existing LengthFilter but keeps other filters, so repeated calls replace the limit
     * rather than stacking several.
     */
    public void setMaxLength(int maxLength) {
        InputFilter[] oldFilters = editValue.getFilters();
        List<InputFilter> newFilters = new ArrayList<>(oldFilters.length);
        for (InputFilter f : oldFilters) {
            if (f instanceof InputFilter.LengthFilter) continue;
            newFilters.add(f);
        }
        newFilters.add(new InputFilter.LengthFilter(maxLength));
        editValue.setFilters(newFilters.toArray(new InputFilter[] {}));
    }

    public void setKeyPressedListener(KeyPressedListener keyPressedListener) {
        this.keyPressedListener = keyPressedListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the parent does not disable its children, so the field and both labels are
        // switched explicitly.
        super.setEnabled(enabled);
        editValue.setEnabled(enabled);
        this.txtCurrency.setEnabled(enabled);
        this.txtRate.setEnabled(enabled);
    }

    public void setError() {
        toggleFieldError(true);
    }

    public void clearError() {
        toggleFieldError(false);
    }

    private void toggleFieldError(boolean show) {
        // The error state is shown only by swapping the field's background drawable.
        int id = show ? R.drawable.input_field_errored_text_background : R.drawable.input_field_background;
        editValue.setBackgroundResource(id);
    }

    public interface ValueTypeClickListener {
        /**
         * Receives the value at click time and the type the user asked for, not the current type.
         */
        void onValueTypeClicked(double value, AmountRateEnum valueType);
    }

    public interface KeyPressedListener {
        void onKeyPressed();
    }
}
