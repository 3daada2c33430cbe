/*
 * A numeric amount input made of an EditText between minus and plus buttons, with a currency
 * symbol shown inside the text or, in simple mode, in a separate label. Typing passes an input
 * filter that limits digits and decimals, then a text watcher that strips the symbol, parses the
 * number into mValue and writes the text back. The buttons step mValue by the jump size, once per
 * tap or repeatedly and faster while held. Each change goes through setValue, which notifies the
 * listeners, and then through the validation rules, which can clamp stepped values and report
 * errors to a FieldValidationListener. Order matters: setCurrency before setValidationArray puts
 * the symbol into error messages, and setPrecision before setting values sets their scale.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.FieldChangedListener;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.models.ValidationRule;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ValidationUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountEditMinusPlus extends RelativeLayout {
    /**
     * The listener gets the display string, not the number: the currency symbol plus the value at
     * the set precision, or an empty string when the value is zero.
     */
    public interface AmountValueChangeListener {
        public void onAmountValueChanged(String amountValue);
    }

    private EditText editValue;
    private Button btnMinus;
    private Button btnPlus;
    private TextView txtCurrency;
    /**
     * Current amount, changed only through setValue; the text shown can keep a trailing dot that
     * the number does not have.
     */
    private double mValue = 0;
    /**
     * Used when a button is pressed on an empty field: plus starts from the maximum plus one jump,
     * minus from the minimum minus one jump. The minimum also replaces any negative amount passed
     * to setAmountValue.
     */
    private double mStartMaxValue;
    private double mStartMinValue;
    /**
     * mDefault is shown on setup unless the field starts empty; mJump is the step for each press
     * or repeat, 10 until setDefaultAndJump changes it.
     */
    private double mDefault = 0;
    private double mJump = 10;
    private boolean mDecimalMode;
    private String mCurrency = "";
    /**
     * Decimal places used to format values and allowed by the decimal filter; it is 0 until
     * setPrecision is called, so values are shown as whole numbers until then.
     */
    private int mPrecision;
    private boolean mIsSimpleMode;

    /**
     * mStartEmpty stops setDefaultAndJump from showing the default; mStayEmpty stops the focus
     * handler from filling it in.
     */
    private boolean mStartEmpty;
    private boolean mStayEmpty;
    private AmountValueChangeListener mValueChangeListener;

    /**
     * True while the inner EditText has focus; only then does setValue also fire the field-changed
     * listener.
     */
    private boolean mEditTextInFocus;

    private TextWatcher mTextWatcher;
    private InputFilter mDecimalFilter;
    private InputFilter mUnsignedFilter;

    /**
     * Non-null only while a button is held; it also serves as the flag that ignores a second press
     * until the first is released.
     */
    private Handler mMinusPlusHandler;
    private View.OnTouchListener mMinusPlusTouchListener;
    private View.OnFocusChangeListener mFocusChangeListener;
    private FieldChangedListener mFieldChangedListener;

    /**
     * Built by setCurrency outside simple mode; the watcher uses them to cut text typed in front
     * of the symbol and to handle a symbol followed by a zero.
     */
    private Pattern symbolBeforeCurrencyPattern;
    private Pattern zeroAfterCurrencyPattern;
    private int mSimpleModeLeftPadding;

    private ArrayList<ValidationRule> mValidationArray;
    private HashMap<String, String> mErrorMessages;
    private FieldValidationListener mValidationListener;
    private int mFieldBackgroundResource = R.drawable.input_field_background;
    private int mFieldErrorBackgroundResource = R.drawable.input_field_errored_text_background;
    /**
     * Maximum digits before the decimal point, enforced by both filters.
     */
    private int mDigitCountAllowed = 12;

    private TextView tvEditAmountPlusMinusAdditionalData;
    /**
     * 10dp converted to pixels, used as bottom padding when extra data is shown under the value.
     */
    private int additionalDataBottomPadding;

    public AmountEditMinusPlus(Context context) {
        super(context);
        init(context, null);
    }

    public AmountEditMinusPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AmountEditMinusPlus(Context context, AttributeSet attrs, int styleId) {
        super(context, attrs, styleId);
        init(context, attrs);
    }

    public void setFieldValidationListener(FieldValidationListener listener) {
        mValidationListener = listener;
    }

    /**
     * After this, setCurrency no longer stores the symbol and setModifiedValueToEditText no longer
     * writes text, so the field holds only what the user types and the symbol appears in
     * txtCurrency. A symbol stored before this call stays in mCurrency.
     */
    public void setSimpleMode() {
        mIsSimpleMode = true;
        btnMinus.setVisibility(GONE);
        btnPlus.setVisibility(GONE);
        editValue.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txtCurrency.setVisibility(VISIBLE);
        editValue.setPadding(mSimpleModeLeftPadding, editValue.getPaddingTop(), editValue.getPaddingRight(),
                editValue.getPaddingBottom());
    }

    /**
     * Replaces all of editValue's filters with the decimal one; a count of zero or less keeps the
     * previous limit. At precision 0 the pattern still accepts a trailing dot, so "12." passes and
     * "12.3" does not.
     */
    public void setDecimalFilter(int digitCountAllowed) {
        mDecimalMode = true;
        if (digitCountAllowed > 0) {
            mDigitCountAllowed = digitCountAllowed;
        }
        editValue.setFilters(new InputFilter[]{mDecimalFilter});
        editValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * Whole numbers only: the unsigned filter has no dot in its pattern and drops a leading zero
     * typed into an empty field, and the keyboard shows no decimal key.
     */
    public void setUnDecimalFilter(int digitCountAllowed) {
        mDecimalMode = false;
        if (digitCountAllowed > 0) {
            mDigitCountAllowed = digitCountAllowed;
        }
        editValue.setFilters(new InputFilter[]{mUnsignedFilter});
        editValue.setInputType(InputType.TYPE_CLASS_NUMBER);


    }

    public void setDigitCountAllowed(int digitCountAllowed) {
        this.mDigitCountAllowed = digitCountAllowed;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editValue.setOnEditorActionListener(listener);
    }

    public void setOnAmountValueChangeListener(AmountValueChangeListener listener) {
        mValueChangeListener = listener;
    }

    public void setFieldChangedListener(FieldChangedListener mFieldChangedListener) {
        this.mFieldChangedListener = mFieldChangedListener;
    }

    public void setImeOptions(int imeOptions) {
        editValue.setImeOptions(imeOptions);
    }

    public void setInputType(int type) {
        editValue.setInputType(type);
    }

    public void setPrecision(int precision) {
        mPrecision = precision;
    }

    /**
     * Only AMOUNT rules get prebuilt texts, keyed by rule name plus error resource id, which is
     * how getRuleMessageError finds them. The min text fills MIN_VALUE and CURRENCY; the max text
     * fills MAX_VALUE and MAX_DEPOSIT_MINUS_TOTAL_CC_DEPOSITS, both with the maximum, and
     * CURRENCY. mCurrency is read here, so a later setCurrency leaves these texts unchanged.
     */
    public void setValidationArray(ArrayList<ValidationRule> validationArray) {
        mValidationArray = validationArray;
        HashMap<String, String> map = new HashMap<>();
        mErrorMessages = new HashMap<>();
        for (ValidationRule rule : mValidationArray) {
            switch (rule.getName()) {
                case AMOUNT:
                    map.put("MIN_VALUE", MiscUtils.formatNumericIntegerString(rule.getMinValue()));
                    map.put("CURRENCY", mCurrency);
                    mErrorMessages.put(rule.getName().toString() + rule.getMinErrorId(), MiscUtils.getApp(getContext())
                            .getResourceManager().getResourceFormatted(getContext(), rule.getMinErrorId(), map));
                    // Cleared between the two texts so each message gets only its own
                    // placeholders.
                    map.clear();
                    map.put("MAX_VALUE", MiscUtils.formatNumericIntegerString(rule.getMaxValue()));
                    map.put("MAX_DEPOSIT_MINUS_TOTAL_CC_DEPOSITS",
                            MiscUtils.formatNumericIntegerString(rule.getMaxValue()));
                    map.put("CURRENCY", mCurrency);
                    mErrorMessages.put(rule.getName().toString() + rule.getMaxErrorId(), MiscUtils.getApp(getContext())
                            .getResourceManager().getResourceFormatted(getContext(), rule.getMaxErrorId(), map));
                    break;
                default:
                    break;

            }
            map.clear();
        }
    }

    /**
     * Negative amounts fall back to the start minimum: with minimum 10 and "$" as currency,
     * setAmountValue(-5) stores 10 and shows "$10.00" at precision 2. Zero is kept.
     */
    public void setAmountValue(double amount) {
        if (amount < 0) {
            amount = mStartMinValue;
        }
        setValue(amount);
        setModifiedValueToEditText(getStringValueWithPrecision(amount));
    }

    /**
     * The watcher is detached around setText so the rewrite does not run afterTextChanged again in
     * a loop, and the cursor is put at the end. The watcher is re-attached afterward even when it
     * was not attached before, as when the field is unfocused.
     */
    private void setModifiedValueToEditText(String value) {
        editValue.removeTextChangedListener(mTextWatcher);
        if (!mIsSimpleMode) {
            editValue.setText(mCurrency + value);
        }
        editValue.setSelection(editValue.length());
        editValue.addTextChangedListener(mTextWatcher);
    }

    /**
     * BigDecimal.valueOf uses the double's shortest decimal text, then rounding is half to even:
     * 2.345 at precision 2 gives "2.34", and 2.5 at precision 0 gives "2".
     */
    private String getStringValueWithPrecision(double value) {
        BigDecimal amount = BigDecimal.valueOf(value);
        return amount.setScale(mPrecision, RoundingMode.HALF_EVEN).toString();
    }

    /**
     * The symbol is quoted so characters such as "$" match literally. With refreshValue the
     * current value is shown again with the new symbol, which also notifies listeners.
     */
    public void setCurrency(String currency, boolean refreshValue) {
        txtCurrency.setText(currency);
        if (!mIsSimpleMode) {
            mCurrency = currency;
            symbolBeforeCurrencyPattern = Pattern.compile("(.+)" + Pattern.quote(mCurrency));
            zeroAfterCurrencyPattern = Pattern.compile(Pattern.quote(mCurrency) + "0\\.?\\d?");
        }

        if (refreshValue) {
            setAmountValue(mValue);
        }
    }

    public void setStartEmpty(boolean startEmpty) {
        mStartEmpty = startEmpty;
    }

    public void setStayEmpty(boolean stayEmpty) {
        mStayEmpty = stayEmpty;
    }

    /**
     * Unless the field should start empty, the default is shown at once through setAmountValue, so
     * listeners already receive it.
     */
    public void setDefaultAndJump(double defaultValue, double jump) {
        mDefault = defaultValue;
        mJump = jump;
        if (!mStartEmpty) {
            setAmountValue(defaultValue);
        }
    }

    public double getValue() {
        return mValue;
    }

    public void setDefaultMaxValue(double value) {
        mStartMaxValue = value;
    }

    public void setDefaultMinValue(double value) {
        mStartMinValue = value;
    }

    /**
     * In edit mode init stops right after inflating and editValue stays null, so focus is reported
     * as false there.
     */
    @Override
    public boolean hasFocus() {
        if (isInEditMode()) {
            return false;
        }
        return editValue.hasFocus();
    }

    /**
     * The listener is stored instead of being attached to this layout; the inner EditText's focus
     * handler calls it, so callers see the text field's focus changes.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mFocusChangeListener = listener;
    }

    /**
     * ALWAYS timing skips rules marked ON_END; those run when the text field loses focus.
     */
    public void forceValidation() {
        checkValidations(ValidationRule.ValidationTiming.ALWAYS);
    }

    public boolean isEmpty() {
        return ValidationUtils.isEmpty(editValue);
    }

    private String getDisplayValueWithCurrency() {
        return mValue == 0 ? "" : mCurrency + getStringValueWithPrecision(mValue);
    }

    /**
     * True when no rules are set; otherwise each rule goes through the extension isValid, and the
     * first failure ends the check.
     */
    public boolean isValid() {
        if (mValidationArray == null) {
            return true;
        }
        for (ValidationRule rule : mValidationArray) {
            if (!AmountEditMinusPlusExtensionsKt.isValid(this, rule)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing without a validation listener; checkValidations calls it once for each failing
     * rule.
     */
    public void showValidationError(String message) {
        if (mValidationListener != null) {
            mValidationListener.onShowValidationError(message);
        }
    }

    public void setBackgroundValidationError() {
        LayoutUtils.setBackgroundResourceFixPadding(editValue, mFieldErrorBackgroundResource);
    }

    public void clearValidationError() {
        LayoutUtils.setBackgroundResourceFixPadding(editValue, mFieldBackgroundResource);
        if (mValidationListener != null) {
            mValidationListener.onClearValidationError();
        }
    }

    public void setFontKey(Typeface fontKey) {
        editValue.setTypeface(fontKey);
    }

    public void setFontSize(float textSize) {
        editValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void formatValue(String val) {
        int dotPosition = val.indexOf(".");
        if (dotPosition < 0) {
            return;
        }
        for (int i = val.length(); i >= dotPosition && val.endsWith("0"); i--) {
            val = val.substring(0, val.length() - 1);
        }
    }

    /**
     * Both listeners are reached from here: the value listener gets the display string, and the
     * field-changed listener fires only while the text field has focus, so updates made while it
     * is unfocused are not reported as field changes.
     */
    private void setValue(double value) {
        mValue = value;
        if (mValueChangeListener != null) {
            mValueChangeListener.onAmountValueChanged(getDisplayValueWithCurrency());
        }
        if (mEditTextInFocus && mFieldChangedListener != null) {
            mFieldChangedListener.onFieldChanged();
        }
    }

    /**
     * Clamps only for rules that allow fixing, checking the minimum first. With min 10 and max
     * 100, 5 becomes 10, 150 becomes 100 and 50 stays.
     */
    private double fixValue(double value, ValidationRule rule) {
        if (!rule.shouldFix()) {
            return value;
        }
        if (value < rule.getMinValue()) {
            return rule.getMinValue();
        }
        if (value > rule.getMaxValue()) {
            return rule.getMaxValue();
        }
        return value;
    }

    /**
     * Inflates the layout into this view, then wires the watcher, filters, button handlers and
     * focus handler. In edit mode it returns right after inflating, so every child field stays
     * null there.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.amount_edit_plus_minus, this, true);
        if (isInEditMode()) {
            return;
        }
        txtCurrency = (TextView) findViewById(R.id.txtCurrency);
        mSimpleModeLeftPadding = context.getResources().getDimensionPixelSize(R.dimen.edit_text_left_padding);

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String valString = s.toString();
                if (TextUtils.isEmpty(valString) || valString.equals(mCurrency)) {
                    valString = "0";
                } else {
                    // With "$" as currency, text typed in front of the symbol, such as "5$12",
                    // matches "(.+)\$" and the prefix "5$" is removed, which leaves "12"; the
                    // digits typed before the symbol are dropped.
                    if (!TextUtils.isEmpty(mCurrency) && valString.contains(mCurrency)) {
                        Matcher matcher = symbolBeforeCurrencyPattern.matcher(valString);
                        if (matcher.find()) {
                            valString = matcher.replaceAll("");
                        } else {
                            // For a symbol followed by a zero, the kept part is everything after
                            // the whole symbol. "$0.5" becomes "0.5".
                            Matcher matcher2 = zeroAfterCurrencyPattern.matcher(valString);
                            if (matcher2.find()) {
                                valString = valString.substring(matcher2.start() + mCurrency.length());
                            } else {
                                // Plain case: "$12" has nothing before the symbol and no zero
                                // after it, so only the symbol is removed.
                                valString = valString.replace(mCurrency, "");
                            }
                        }
                    }
                    // Text typed in front of a bare symbol, such as "5$", strips down to nothing
                    // and is rewritten as the symbol plus "0".
                    if (valString.equals("")) {
                        valString = "0";
                    }
                    setModifiedValueToEditText(valString);
                }

                // While a trailing dot is being typed, as in "12.", the previous value is sent
                // again instead of the unfinished number being parsed.
                if (valString.endsWith(".")) {
                    setValue(mValue);
                } else {
                    setValue(Double.parseDouble(valString));
                }
                // ALWAYS timing, so ON_END rules are left until focus is lost.
                checkValidations(ValidationRule.ValidationTiming.ALWAYS);
            }
        };

        // Returning source accepts the insertion unchanged, and returning "" drops it. A dot typed
        // into an empty field becomes "0.", so the field never starts with a bare dot.
        mDecimalFilter = (source, start, end, dest, dstart, dend) -> {
            if (source.toString().startsWith(".") && TextUtils.isEmpty(dest)) {
                source = "0" + String.valueOf(source);
            }

            // The whole resulting text is rebuilt and the currency symbol is dropped before matching. With
            // 12 digits and precision 2, "123.45" passes and "123.456" does not. Returning ""
            // rejects an insertion; a deletion has an empty source anyway, so it still goes
            // through.
            String str = (dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length()))
                    .replace(mCurrency, "");

            if (!TextUtils.isEmpty(str) &&
                    Pattern.matches("\\d{0," + mDigitCountAllowed + "}(\\.\\d{0," + mPrecision + "})?", str)) {
                return source;
            }
            return "";
        };

        mUnsignedFilter = (source, start, end, dest, dstart, dend) -> {
            // A zero typed into an empty field is dropped, so whole numbers do not start with 0;
            // "5" followed by "0" still gives "50". At the default 12 digits, a 13th digit is
            // rejected.
            if (source.toString().startsWith("0") && TextUtils.isEmpty(dest)) {
                return "";
            }

            String str = (dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length()))
                    .replace(mCurrency, "");

            if (!TextUtils.isEmpty(str) && Pattern.matches("\\d{0," + mDigitCountAllowed + "}", str)) {
                return source;
            }
            return "";
        };

        // Repeats the step while a button is held, speeding up as each click threshold is reached
        mMinusPlusTouchListener = new OnTouchListener() {
            // The first repeat comes 1000 ms after the press, then one every 500 ms. After the 4th
            // repeat the gap drops to 200 ms, after the 10th to 50 ms and after the 20th to 10 ms.
            private int mInitialDelay = 1000;
            private int[] mDelays = {500, 200, 50, 10};
            private int[] mThresholds = {4, 10, 20, 20};
            private int mCount = 0;
            private int mNextThresholdIndex = 0;
            private int mCurrentDelay = mDelays[0];
            private View mActiveView;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Chosen by view id, so the release removes the same runnable that the press
                // posted for that button.
                Runnable runnable = (v.getId() == R.id.btnMinus) ? mActionMinus : mActionPlus;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press while another press is active is consumed and ignored.
                        if (mMinusPlusHandler != null) {
                            return true;
                        }
                        // Returning false below lets the button's own click handling go on, so a
                        // tap released before the first repeat still fires the single-step click
                        // listener.
                        mMinusPlusHandler = new Handler();
                        mActiveView = v;
                        mMinusPlusHandler.postDelayed(runnable, mInitialDelay);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only the release of the button that started the repeat stops it.
                        if (mMinusPlusHandler == null || v != mActiveView) {
                            return true;
                        }
                        mMinusPlusHandler.removeCallbacks(runnable);
                        mMinusPlusHandler = null;
                        // After at least one repeat the event is turned into a cancel, so the
                        // button's click handling does not add one more step when the finger
                        // lifts.
                        if (mCount > 0) {
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                        mCount = 0;
                        mNextThresholdIndex = 0;
                        mCurrentDelay = mDelays[0];
                        break;
                }
                return false;
            }

            // Counts repeats and moves to the next, shorter delay when the count reaches the
            // current threshold. The last threshold is 20, which the count has already passed at
            // that point, so 10 ms stays the final delay.
            private void handleClick() {
                mCount++;
                if (mCount == mThresholds[mNextThresholdIndex] && mNextThresholdIndex < mThresholds.length) {
                    mNextThresholdIndex++;
                    mCurrentDelay = mDelays[mNextThresholdIndex];
                }
            }

            Runnable mActionMinus = new Runnable() {
                @Override
                public void run() {
                    doMinus();
                    handleClick();
                    // Posts itself again with the current delay until a release or cancel removes
                    // it.
                    mMinusPlusHandler.postDelayed(this, mCurrentDelay);
                }
            };

            Runnable mActionPlus = new Runnable() {
                @Override
                public void run() {
                    doPlus();
                    handleClick();
                    mMinusPlusHandler.postDelayed(this, mCurrentDelay);
                }
            };
        };

        editValue = (EditText) findViewById(R.id.editAmount);
        btnMinus = (Button) findViewById(R.id.btnMinus);
        btnPlus = (Button) findViewById(R.id.btnPlus);
        btnMinus.setOnTouchListener(mMinusPlusTouchListener);
        btnMinus.setOnClickListener(v -> {
            editValue.requestFocus();
            doMinus();
        });
        btnPlus.setOnTouchListener(mMinusPlusTouchListener);
        btnPlus.setOnClickListener(v -> {
            editValue.requestFocus();
            doPlus();
        });

        // The watcher is attached only while the field is focused, so typing is parsed as it
        // happens. Losing focus detaches it and runs every rule, ON_END ones included. On focus
        // the default is filled in only when ValidationUtils reports the field empty while it
        // still holds text and stay-empty is off.
        editValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mEditTextInFocus = true;
                editValue.addTextChangedListener(mTextWatcher);
                clearValidationError();
                if (isEmpty() && !mStayEmpty && !TextUtils.isEmpty(editValue.getText())) {
                    setAmountValue(mDefault);
                }
            } else {
                editValue.removeTextChangedListener(mTextWatcher);
                checkValidations(ValidationRule.ValidationTiming.ON_END);
            }
            if (mFocusChangeListener != null) {
                mFocusChangeListener.onFocusChange(v, hasFocus);
            }
        });

        tvEditAmountPlusMinusAdditionalData = (TextView) findViewById(R.id.tvEditAmountPlusMinusAdditionalData);
        additionalDataBottomPadding = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    /**
     * On an empty field the value starts from the start maximum plus one jump: maximum 100 and
     * jump 10 give 110, and this branch does not clamp it.
     */
    private void doPlus() {
        FieldChangedListener listener = mFieldChangedListener;
        if (listener != null) {
            mFieldChangedListener.onFieldChanged();
        }
        if (isEmpty()) {
            setAmountValue(mStartMaxValue + mJump);
        } else {
            // With no rules set, the value only steps. If the current value already breaks a
            // fixable rule, this press only clamps it and does not step.
            ArrayList<ValidationRule> validations = mValidationArray != null ? mValidationArray : new ArrayList<>();
            for (ValidationRule rule : validations) {
                if (!AmountEditMinusPlusExtensionsKt.isValid(this, rule) && rule.shouldFix()) {
                    setAmountValue(fixValue(mValue, rule));
                    return;
                }
            }
            // Each fixable rule clamps the result of the one before it, since setAmountValue
            // updates mValue each time. With one fixable rule of max 100, 95 plus 10 gives 105,
            // which is then clamped to 100.
            mValue += mJump;
            if (validations.isEmpty()) {
                setAmountValue(mValue);
            } else {
                for (ValidationRule rule : validations) {
                    setAmountValue(fixValue(mValue, rule));
                }
            }

        }
        checkValidations(ValidationRule.ValidationTiming.ALWAYS);
    }

    /**
     * Mirror of doPlus: an empty field starts from the start minimum minus one jump, and a step
     * down is clamped by fixable rules, so with min 10 and jump 10 a value of 15 becomes 5 and is
     * then clamped to 10.
     */
    private void doMinus() {
        FieldChangedListener listener = mFieldChangedListener;
        if (listener != null) {
            mFieldChangedListener.onFieldChanged();
        }
        if (isEmpty()) {
            setAmountValue(mStartMinValue - mJump);
        } else {
            ArrayList<ValidationRule> validations = mValidationArray != null ? mValidationArray : new ArrayList<>();
            for (ValidationRule rule : validations) {
                if (!AmountEditMinusPlusExtensionsKt.isValid(this, rule) && rule.shouldFix()) {
                    setAmountValue(fixValue(mValue, rule));
                    return;
                }
            }
            mValue -= mJump;
            if (validations.isEmpty()) {
                setAmountValue(mValue);
            } else {
                for (ValidationRule rule : validations) {
                    setAmountValue(fixValue(mValue, rule));
                }
            }

        }
        checkValidations(ValidationRule.ValidationTiming.ALWAYS);
    }

    /**
     * Each failing rule sends its own message through showValidationError, so the listener can get
     * several in one pass. Afterward it gets either onFieldValid, with the error background
     * cleared, or onFieldInvalid with the failing rules. With no rules set nothing is reported.
     */
    private void checkValidations(ValidationRule.ValidationTiming timing) {
        String errorMessage;
        ArrayList<ValidationRule> errorRuleArray = new ArrayList<>();
        if (mValidationArray == null) {
            return;
        }
        for (ValidationRule rule : mValidationArray) {
            if (timing == ValidationRule.ValidationTiming.ALWAYS
                    && rule.getTiming() == ValidationRule.ValidationTiming.ON_END) {
                continue;
            }
            if (!AmountEditMinusPlusExtensionsKt.isValid(this, rule)) {
                errorRuleArray.add(rule);
                errorMessage = getRuleMessageError(rule);
                showValidationError(errorMessage);
            }
        }
        Log.d("Validation", "------------------");
        if (errorRuleArray.isEmpty()) {
            clearValidationError();
            if (mValidationListener != null) {
                mValidationListener.onFieldValid();
            }
        } else if (mValidationListener != null) {
            mValidationListener.onFieldInvalid(errorRuleArray);
        }
    }

    /**
     * Only BETWEEN rules yield a message: the max text when the value is above the maximum, the
     * min text when it is below the minimum, and "" otherwise. The texts come from
     * setValidationArray, which builds them only for AMOUNT rules.
     */
    private String getRuleMessageError(ValidationRule rule) {
        switch (rule.getAct()) {
            case BETWEEN: {
                if (mValue > rule.getMaxValue()) {
                    return mErrorMessages.get(rule.getName().toString() + rule.getMaxErrorId());
                }
                if (mValue < rule.getMinValue()) {
                    return mErrorMessages.get(rule.getName().toString() + rule.getMinErrorId());
                }
                return "";
            }
        }
        return "";
    }

    /**
     * Null or empty text leaves the label as it is. Otherwise the label is shown and the text
     * field's padding is set to zero on every side except the bottom, which gets the 10dp value.
     */
    public void setAdditionalData(String additionalData) {
        if (!TextUtils.isEmpty(additionalData)) {
            tvEditAmountPlusMinusAdditionalData.setVisibility(VISIBLE);
            tvEditAmountPlusMinusAdditionalData.setText(additionalData);
            editValue.setPadding(0, 0, 0, additionalDataBottomPadding);
        }
    }
}
