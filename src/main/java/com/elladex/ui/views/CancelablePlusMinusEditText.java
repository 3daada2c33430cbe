/*
 * A numeric input field with minus and plus buttons that step the value, plus a cancel mode in
 * which the plus button clears the field instead. Typed text flows through an input filter that
 * enforces a digit pattern and a maximum, then through a text watcher that stores a rounded value
 * and runs validation. Buttons and programmatic updates set the value and then rewrite the text.
 * The filter and watcher are attached only while the inner EditText has focus, and are detached
 * around every programmatic text change. Validation rules are checked against the stored value,
 * and the results go to a FieldValidationListener.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elladex.R;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.models.ValidationRule;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ValidationUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Compound view whose children come from an inflated layout; all child references stay null in the
 * layout editor because init returns early there.
 */
public class CancelablePlusMinusEditText extends ConstraintLayout {
    private IValueChangeListener mValueChangeListener;
    /**
     * Current value, already rounded to mPrecision; 0 when the field is empty or cleared.
     */
    private double mValue = 0;
    @SuppressWarnings("FieldCanBeLocal")
    private EditText editValue;
    /**
     * Base values used when the field is empty: plus starts from mStartMaxValue and minus starts
     * from mStartMinValue.
     */
    private double mStartMaxValue, mStartMinValue;
    private double mDefault = 0;
    /**
     * Step added or subtracted by each button press or auto-repeat tick.
     */
    private double mJump = 10;
    /**
     * Both limits default to 0 until set, so until mMaxAllowedValue is set the filter rejects any
     * positive input and plus clamps to 0.
     */
    private double mMinAllowedValue;
    private double mMaxAllowedValue;
    /**
     * Decimal places kept by every rounding step and allowed by the input filter.
     */
    private int mPrecision = 1;
    private String mCurrency = "";

    /**
     * Non-null only while a minus or plus button is held; it also marks that a press is in
     * progress.
     */
    private Handler mMinusPlusHandler;
    /**
     * True while the plus button is rotated and acts as a clear action instead of a step.
     */
    private boolean isCancelableState = false;
    @SuppressWarnings("FieldCanBeLocal")
    private Button btnMinus, btnPlus;
    private ViewGroup vgRoot;
    private FieldValidationListener mValidationListener;
    private OnFocusChangeListener mFocusChangeListener;

    /**
     * Copied by setValidationArray; error texts are stored under rule name plus error id.
     */
    private ArrayList<ValidationRule> mValidationArray = new ArrayList<>();
    private HashMap<String, String> mErrorMessages;

    /**
     * Maximum number of integer digits the input filter accepts before the decimal point.
     */
    private int mDigitCountAllowed = 12;

    private int mFieldBackgroundResource = R.drawable.input_field_background;
    private int mFieldErrorBackgroundResource = R.drawable.input_field_errored_text_background;

    public CancelablePlusMinusEditText(Context context) {
        super(context);
        init(context, null);
    }

    public CancelablePlusMinusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public CancelablePlusMinusEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null);
    }

    /**
     * Stores the listener instead of registering it on the container; the inner EditText's focus
     * callback forwards to it after its own handling.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mFocusChangeListener = listener;
    }

    /**
     * Reports the inner EditText's focus, and false in the layout editor, where that field is
     * never looked up.
     */
    @Override
    public boolean hasFocus() {
        return !isInEditMode() && editValue.hasFocus();
    }

    /**
     * Shows the cancel icon, then stores the value rounded to the current precision and writes it
     * to the text without firing the watcher.
     */
    public void setValue(double value) {
        showCancelIcon();
        mValue = getFixedDisplayValue(value);
        updateEditText();
    }


    public double getValue() {
        return mValue;
    }

    //Used to instantly access number without waiting for the checkValidation or afterTextChanged
    public double getCurrentEditTextValue() {
        // Parses the raw text and rounds it with HALF_EVEN, returning -1 for empty text or a lone
        // "."; it neither stores the value nor notifies anyone.
        return !TextUtils.isEmpty(editValue.getText()) && !".".equals(editValue.getText().toString()) ? new BigDecimal(editValue.getText().toString()).setScale(mPrecision, RoundingMode.HALF_EVEN).doubleValue() : -1;
    }


    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public void setDefault(double value) {
        mDefault = value;
    }

    public void setJump(double jump) {
        mJump = jump;
    }

    public void setStartMaxValue(double startMaxValue) {
        mStartMaxValue = startMaxValue;
    }

    public void setStartMinValue(double startMinValue) {
        mStartMinValue = startMinValue;
    }

    public void setMinAllowedValue(double mMinAllowedValue) {
        this.mMinAllowedValue = mMinAllowedValue;
    }

    public void setMaxAllowedValue(double maxAllowedValue) {
        this.mMaxAllowedValue = maxAllowedValue;
    }

    public void setDigitCountAllowed(int digitCountAllowed) {
        this.mDigitCountAllowed = digitCountAllowed;
    }

    public void setValidationListener(FieldValidationListener listener) {
        mValidationListener = listener;
    }

    public void setOnValueChangeListener(IValueChangeListener listener) {
        mValueChangeListener = listener;
    }

    /**
     * Takes effect only for later rounding and filtering, so set it before any values are set.
     */
    public void setPrecision(int precision) {
        mPrecision = precision;
    }

    /**
     * The error texts are built right away using the current currency, so setCurrency must come
     * first for the currency to appear in the messages.
     */
    public void setValidationArray(ArrayList<ValidationRule> validationArray) {
        this.mValidationArray = new ArrayList<>(validationArray);
        fillErrorMessages();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editValue.setOnEditorActionListener(listener);
    }

    public void setInputType(int inputType) {
        editValue.setInputType(inputType);
    }

    /**
     * The text is cleared with the watcher detached, so onValueCleared does not fire; the watcher
     * and filter are put back only if the field still has focus.
     */
    public void clearValue() {
        showPlusMinusIcons();
        mValue = 0;
        editValue.removeTextChangedListener(mTextWatcher);
        editValue.setFilters(new InputFilter[]{});
        editValue.setText("");
        if (editValue.hasFocus()) {
            editValue.addTextChangedListener(mTextWatcher);
            editValue.setFilters(new InputFilter[]{mInputFilter});
        }
    }

    /**
     * A zero value skips every rule and counts as valid; otherwise the first rule with a matching
     * timing that fails stops the loop and triggers the no-argument onFieldInvalid.
     */
    public boolean checkIfValid(ValidationRule.ValidationTiming validationTiming) {
        if (mValue != 0) {
            for (ValidationRule validationRule : mValidationArray) {
                if (validationTiming == validationRule.getTiming()) {
                    if (!isValid(validationRule)) {
                        setBackgroundErrorResource();
                        showValidationError(getRuleMessageError(validationRule));
                        mValidationListener.onFieldInvalid();
                        return false;
                    }
                }
            }
        }
        mValidationListener.onFieldValid();
        setBackgroundResource();
        clearValidationError();
        return true;
    }

    public void releaseFocus() {
        editValue.clearFocus();
    }

    public void setFontKey(Typeface typeface) {
        editValue.setTypeface(typeface);
    }

    public void setFontSize(float textSize) {
        editValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private boolean isEmpty() {
        return ValidationUtils.isEmpty(editValue);
    }

    /**
     * BETWEEN_EXCLUSIVE passes only strictly inside (min, max); any other act passes only outside
     * or on the bounds. With min 10 and max 100, a value of 10 fails BETWEEN_EXCLUSIVE and passes
     * the other acts.
     */
    private boolean isValid(ValidationRule validationRule) {
        if (validationRule.getAct() == ValidationRule.ValidationAct.BETWEEN_EXCLUSIVE) {
            return mValue < validationRule.getMaxValue() && mValue > validationRule.getMinValue();
        } else {
            return !(mValue < validationRule.getMaxValue() && mValue > validationRule.getMinValue());
        }
    }

    private void setBackgroundErrorResource() {
        LayoutUtils.setBackgroundResourceFixPadding(vgRoot, mFieldErrorBackgroundResource);
    }

    private void setBackgroundResource() {
        LayoutUtils.setBackgroundResourceFixPadding(vgRoot, mFieldBackgroundResource);
    }

    /**
     * Attached only while focused, so it reacts only to the user's typing.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            // A lone "." counts as 0; otherwise the text already passed the filter's pattern, so
            // Double.valueOf can parse it.
            if (!TextUtils.isEmpty(value)) {
                setAmountValue(".".equals(value) ? 0 : Double.valueOf(value));
                // Without a decimal point nothing more is done here, so no validation runs.
                if (value.contains(".")) {
                    int periodIndex = value.indexOf(".");
                    // Validation waits until all decimal places are typed. With precision 2, "3.1"
                    // gives 3-1-1=1 decimal and only resets to valid, while "3.14" gives 2 and is
                    // validated.
                    if (value.length() - 1 - periodIndex >= mPrecision) {
                        checkValidations(ValidationRule.ValidationTiming.ON_REQUEST);
                    } else {
                        setBackgroundResource();
                        mValidationListener.onFieldValid();
                    }
                }
            } else {
                // Emptied text resets the value to 0 and tells the change listener the value was
                // cleared.
                mValue = 0;
                setBackgroundResource();
                if (mValueChangeListener != null) {
                    mValueChangeListener.onValueCleared();
                }
            }
        }
    };

    /**
     * Returning source accepts the edit, and returning "" rejects it; a deletion that empties the
     * field has an empty source, so it still goes through.
     */
    private InputFilter mInputFilter = new InputFilter() {


        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A leading "." typed into an empty field is inserted as "0." instead.
            if (source.toString().startsWith(".") && TextUtils.isEmpty(dest)) {
                source = ("0" + source);
            }
            // Builds the text as it would look after the edit, so the checks apply to the whole
            // result.
            String newVal = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());
            // Any "$" characters are stripped before matching.
            newVal = newVal.replaceAll("[$]", "");
            // The pattern is rebuilt from the current limits on each call. With 12 digits and
            // precision 1, "12.3" passes but "12.34" fails and is rejected; an empty result also
            // fails here.
            if (!TextUtils.isEmpty(newVal) && Pattern.matches("\\d{0," + mDigitCountAllowed + "}(\\.\\d{0," + mPrecision + "})?", newVal)) {
                double input = ".".equals(newVal) ? 0 : Double.valueOf(newVal);
                // Edits that would push the value above mMaxAllowedValue are rejected; a lone "."
                // counts as 0.
                return input > mMaxAllowedValue ? "" : source;
            } else {
                return "";
            }
        }
    };

    /**
     * The attrs argument is not read; the layout is always inflated, but wiring is skipped in the
     * layout editor.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.cancelable_plus_minus_edit_text, this, true);
        if (isInEditMode()) {
            return;
        }

        vgRoot = findViewById(R.id.vgRoot);
        editValue = findViewById(R.id.editAmount);
        btnMinus = findViewById(R.id.btnMinus);
        btnPlus = findViewById(R.id.btnPlus);

        btnMinus.setOnTouchListener(mMinusPlusTouchListener);
        btnMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doMinus();
            }
        });
        btnPlus.setOnTouchListener(mMinusPlusTouchListener);
        btnPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPlus();
            }
        });

        // Focus decides whether the filter and watcher are active, and losing focus runs
        // ON_REQUEST validation on non-empty text.
        editValue.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showPlusMinusIcons();
                    editValue.addTextChangedListener(mTextWatcher);
                    editValue.setFilters(new InputFilter[]{mInputFilter});
                } else {
                    editValue.removeTextChangedListener(mTextWatcher);
                    editValue.setFilters(new InputFilter[]{});
                    if (!isEmpty()) {
                        checkValidations(ValidationRule.ValidationTiming.ON_REQUEST);
                    }
                }
                if (mFocusChangeListener != null) {
                    mFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });
        // Decimal number keyboard; a later setInputType call replaces it.
        editValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }


    /**
     * Stores the rounded value but passes the unrounded value to the change listener.
     */
    private void setAmountValue(double value) {
        mValue = getFixedDisplayValue(value);
        if (mValueChangeListener != null) {
            mValueChangeListener.onValueChanged(value);
        }
    }

    /**
     * new BigDecimal(double) uses the exact binary value before HALF_EVEN rounding: 2.25 is exact
     * in binary, so with precision 1 it rounds to 2.2.
     */
    private double getFixedDisplayValue(double value) {
        return new BigDecimal(value).setScale(mPrecision, RoundingMode.HALF_EVEN).doubleValue();
    }

    /**
     * Auto-repeat for held buttons: after 1000 ms the step repeats every 500 ms, then every 200 ms
     * after 4 repeats, 50 ms after 10 and 10 ms after 20. mCount stays above 20 from then on, so
     * the delay stays at 10 ms.
     */
    private OnTouchListener mMinusPlusTouchListener = new OnTouchListener() {
        private int mInitialDelay = 1000;
        private int[] mDelays = {500, 200, 50, 10};
        private int[] mThresholds = {4, 10, 20, 20};
        private int mCount = 0;
        private int mNextThresholdIndex = 0;
        private int mCurrentDelay = mDelays[0];
        private View mActiveView;

        // Each tick steps the value, updates the delay and reschedules itself until the press
        // ends.
        Runnable mActionMinus = new Runnable() {
            @Override
            public void run() {
                doMinus();
                handleClick();
                //noinspection ConstantConditions
                mMinusPlusHandler.postDelayed(this, mCurrentDelay);
            }
        };
        Runnable mActionPlus = new Runnable() {
            @Override
            public void run() {
                doPlus();
                handleClick();
                //noinspection ConstantConditions
                mMinusPlusHandler.postDelayed(this, mCurrentDelay);
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The runnable is picked by button id, so on release the same runnable that was posted
            // for that view is removed.
            Runnable action = v.getId() == R.id.btnMinus ? mActionMinus : mActionPlus;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A second press while one is active, such as on the other button, is consumed
                    // and starts nothing.
                    if (mMinusPlusHandler != null) return true;
                    mMinusPlusHandler = new Handler();
                    mActiveView = v;
                    // A Handler made without arguments posts to the current thread's looper.
                    mMinusPlusHandler.postDelayed(action, mInitialDelay);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releases from a view other than the one that started the press are consumed
                    // and ignored.
                    if (mMinusPlusHandler == null || v != mActiveView) return true;
                    mMinusPlusHandler.removeCallbacks(action);
                    mMinusPlusHandler = null;
                    // When auto-repeat has fired, the event becomes a cancel; returning false lets
                    // the button process it without calling onClick, so release adds no extra
                    // step.
                    if (mCount > 0) event.setAction(MotionEvent.ACTION_CANCEL);
                    mCount = 0;
                    mNextThresholdIndex = 0;
                    mCurrentDelay = mDelays[0];
                    break;
            }
            // Returning false leaves normal button handling in place, so a quick tap still reaches
            // onClick.
            return false;
        }

        // Counts repeats and moves to the next delay when the count reaches the current threshold.
        private void handleClick() {
            mCount++;
            if (mCount == mThresholds[mNextThresholdIndex] && mNextThresholdIndex < mThresholds.length) {
                mNextThresholdIndex++;
                mCurrentDelay = mDelays[mNextThresholdIndex];
            }
        }
    };

    /**
     * toPlainString avoids exponent notation and shows the precision in full; with precision 1, a
     * value of 12 becomes "12.0".
     */
    private void updateEditText() {
        String value = new BigDecimal(mValue).setScale(mPrecision, RoundingMode.HALF_EVEN).toPlainString();
        // Detached so that writing the text neither runs the watcher's logic nor gets rejected by
        // the filter.
        editValue.removeTextChangedListener(mTextWatcher);
        editValue.setFilters(new InputFilter[]{});
        editValue.setText(value);
        // Moves the cursor to the end so typing continues after the value.
        editValue.setSelection(editValue.length());
        if (editValue.hasFocus()) {
            editValue.addTextChangedListener(mTextWatcher);
            editValue.setFilters(new InputFilter[]{mInputFilter});
        }
    }

    /**
     * AMOUNT and PRICE_ALERT both get one message for the minimum and one for the maximum,
     * formatted with the bound and the currency; other rule names add nothing.
     */
    private void fillErrorMessages() {
        HashMap<String, String> errorMap = new HashMap<>();
        mErrorMessages = new HashMap<>();
        for (ValidationRule rule : mValidationArray) {
            switch (rule.getName()) {
                case AMOUNT:
                    errorMap.put("MIN_VALUE", MiscUtils.formatNumericIntegerString(rule.getMinValue()));
                    errorMap.put("CURRENCY", mCurrency);
                    mErrorMessages.put(rule.getName().toString() + rule.getMinErrorId(),
                            MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(getContext(), rule.getMinErrorId(), errorMap));
                    errorMap.clear();
                    errorMap.put("MAX_VALUE", MiscUtils.formatNumericIntegerString(rule.getMaxValue()));
                    errorMap.put("CURRENCY", mCurrency);
                    mErrorMessages.put(rule.getName().toString() + rule.getMaxErrorId(),
                            MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(getContext(), rule.getMaxErrorId(), errorMap));
                    break;
                case PRICE_ALERT:
                    errorMap.put("MIN_VALUE", MiscUtils.formatNumericIntegerString(rule.getMinValue()));
                    errorMap.put("CURRENCY", mCurrency);
                    mErrorMessages.put(rule.getName().toString() + rule.getMinErrorId(),
                            MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(getContext(), rule.getMinErrorId(), errorMap));
                    errorMap.clear();
                    errorMap.put("MAX_VALUE", MiscUtils.formatNumericIntegerString(rule.getMaxValue()));
                    errorMap.put("CURRENCY", mCurrency);
                    mErrorMessages.put(rule.getName().toString() + rule.getMaxErrorId(),
                            MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(getContext(), rule.getMaxErrorId(), errorMap));
                    break;
            }
            errorMap.clear();
        }
    }

    /**
     * In cancel state the field is cleared and onValueCanceled is sent; otherwise the value steps
     * up.
     */
    private void doPlus() {
        if (isCancelableState) {
            clearValue();
            if (mValueChangeListener != null) {
                mValueChangeListener.onValueCanceled();
            }
        } else {
            // With startMax 100, jump 10 and max 105, an empty field gives 110, which is clamped
            // to 105.
            double value = isEmpty() ? mStartMaxValue + mJump : mValue + mJump;
            value = value > mMaxAllowedValue ? mMaxAllowedValue : value;
            setAmountValue(value);
            updateEditText();
        }
    }

    /**
     * Minus has no cancel branch; the button is hidden while the cancel icon shows.
     */
    private void doMinus() {
        // An empty field starts from mStartMinValue, and the result is clamped to
        // mMinAllowedValue.
        double value = isEmpty() ? mStartMinValue - mJump : mValue - mJump;
        value = value < mMinAllowedValue ? mMinAllowedValue : value;
        setAmountValue(value);
        updateEditText();
    }

    /**
     * Unlike checkIfValid, this checks every rule for the timing, sends each failing rule's
     * message in turn and passes the full list of failures to onFieldInvalid.
     */
    public void checkValidations(ValidationRule.ValidationTiming validationTiming) {
        ArrayList<ValidationRule> invalidRules = new ArrayList<>();

        // Empty text always counts as valid, whatever the rules say.
        if (isEmpty()) {
            setBackgroundResource();
            mValidationListener.onFieldValid();
            return;
        }

        if (mValidationArray == null) {
            return;
        }

        for (ValidationRule rule : mValidationArray) {
            if (validationTiming == rule.getTiming() && !isValid(rule)) {
                invalidRules.add(rule);
                showValidationError(getRuleMessageError(rule));
                setBackgroundErrorResource();
            }
        }

        if (invalidRules.isEmpty()) {
            setBackgroundResource();
            clearValidationError();
            mValidationListener.onFieldValid();
        } else {
            mValidationListener.onFieldInvalid(invalidRules);
        }
    }

    /**
     * Only BETWEEN_EXCLUSIVE rules get a message, chosen by which bound was hit; all other cases
     * return "".
     */
    private String getRuleMessageError(ValidationRule validationRule) {
        if (validationRule.getAct() == ValidationRule.ValidationAct.BETWEEN_EXCLUSIVE) {
            if (mValue >= validationRule.getMaxValue()) {
                return mErrorMessages.get(validationRule.getName().toString() + validationRule.getMaxErrorId());
            } else if (mValue <= validationRule.getMinValue()) {
                return mErrorMessages.get(validationRule.getName().toString() + validationRule.getMinErrorId());
            }
        }
        return "";
    }

    /**
     * Unlike checkIfValid and checkValidations, these helpers skip the call when no validation
     * listener is set.
     */
    private void showValidationError(String message) {
        if (mValidationListener != null) {
            mValidationListener.onShowValidationError(message);
        }
    }

    private void clearValidationError() {
        if (mValidationListener != null) {
            mValidationListener.onClearValidationError();
        }
    }

    /**
     * Callbacks for a new value, for text that was emptied, and for the plus button used as a
     * cancel.
     */
    public interface IValueChangeListener {
        void onValueChanged(double value);

        void onValueCleared();

        void onValueCanceled();
    }

    /**
     * Back to step mode: no rotation and the minus button visible.
     */
    private void showPlusMinusIcons() {
        isCancelableState = false;
        btnPlus.setRotation(0f);
        btnMinus.setVisibility(VISIBLE);
    }

    /**
     * Plus is rotated 45 degrees and minus removed from layout; the next plus tap clears the
     * field.
     */
    private void showCancelIcon() {
        isCancelableState = true;
        btnPlus.setRotation(45f);
        btnMinus.setVisibility(GONE);
    }

    /**
     * True restores the step buttons; false switches to the cancel icon.
     */
    public void setEditState(boolean isInitializing) {
        if (isInitializing) {
            showPlusMinusIcons();
        } else {
            showCancelIcon();
        }
    }

}
