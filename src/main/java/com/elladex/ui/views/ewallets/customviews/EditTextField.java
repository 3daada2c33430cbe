/*
 * Inflates a titled text input with an inline error view and checks its text against an ordered
 * list of rules. Checks run with visible errors when the input loses focus, and silently through
 * isValid; the first failing rule ends a run. Every edit notifies an optional listener, and
 * getInputValue returns the raw text. Empty text passes every rule only after
 * setIsEmptyValid(true); otherwise it is checked like any other text.
 */
package com.elladex.ui.views.ewallets.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.elladex.R;
import com.elladex.listeners.FreeTextFieldValidationListener;
import com.elladex.models.ValidationRule;
import com.elladex.ui.views.FieldError;
import com.elladex.ui.views.SmartEditText;
import com.elladex.ui.views.SmartTextView;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextField extends BaseCustomField {

    private SmartTextView txtTitle;
    private SmartEditText editField;
    private FieldError fieldErr;
    /**
     * Starts as an empty list, so with no rules set every input counts as valid.
     * setValidationRules stores the caller's list itself, so later changes to that list apply
     * here.
     */
    private ArrayList<ValidationRule> mRules = new ArrayList<>();
    private FreeTextFieldValidationListener mValidationListener;
    private boolean mIsEmptyValid;

    public EditTextField(Context context) {
        super(context);
        init();
    }

    public EditTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each constructor calls this before any setter can run, because every setter uses the views
     * looked up here.
     */
    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.custom_free_text_field_layout, this, true);

        txtTitle = findViewById(R.id.txtTitle);
        editField = findViewById(R.id.editField);
        fieldErr = findViewById(R.id.fieldErr);

        // Gaining focus clears any earlier error and restores the normal background. Losing focus
        // runs the full rule check with error display.
        editField.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                fieldErr.hide();
                LayoutUtils.setBackgroundResourceFixPadding(editField, R.drawable.input_field_background);
            } else {
                checkValidations(true);
            }
        });

        editField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Only afterTextChanged does work. It fires on each edit, including the setText done
            // by setValue.
            @Override public void afterTextChanged(Editable s) {
                if (mValidationListener != null) {
                    mValidationListener.onInputChanged();
                }
            }
        });
    }

    public void setTitle(String str) {
        txtTitle.setText(str);
    }

    public void setHint(String hint) {
        editField.setHint(hint);
    }

    public void setValidationRules(ArrayList<ValidationRule> rules) {
        mRules = rules;
    }

    public void setOnFreeTextFieldValidationListener(FreeTextFieldValidationListener validationListener) {
        mValidationListener = validationListener;
    }

    /**
     * Runs the rules without touching the error view or background, so it can gate a submit
     * without changing the UI.
     */
    public boolean isValid() {
        return checkValidations(false);
    }

    /**
     * Check validations, stopping at the first rule that fails
     * @param showErrorDrawable - whether to show the error message and error background
     * */
    private boolean checkValidations(boolean showErrorDrawable) {
        // Rule order decides which error shows. With [LENGTH, REGEX] and text that is too short,
        // only the length error appears.
        for (ValidationRule rule : mRules) {
            if (!checkValidation(rule, showErrorDrawable)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests one rule. When showErrorDrawable is true, it also sets the normal or errored
     * background and hides the error view on a pass.
     */
    private boolean checkValidation(ValidationRule validationRule, boolean showErrorDrawable) {
        boolean isValidInput = true;
        String charSequence = editField.getText().toString();

        // This shortcut returns before any background or error-view update.
        if (charSequence.isEmpty() && mIsEmptyValid) {
            return true;
        }

        switch (validationRule.getName()) {
            // A null regex makes the rule pass. matches() requires the whole text to match, so
            // "\\d{4}" passes "1234" but fails "12345".
            case REGEX:
                if (validationRule.getValidationRegex() != null) {
                    Pattern pattern = Pattern.compile(validationRule.getValidationRegex());
                    Matcher matcher = pattern.matcher(charSequence);
                    if (!matcher.matches()) {
                        if (showErrorDrawable) {
                            fieldErr.showWithMessage(validationRule
                                    .getErrorValue());
                        }
                        isValidInput = false;
                    }
                }
                break;
            // Both bounds are inclusive. With min 3 and max 10, "ab" fails the minimum and an
            // 11-character text fails the maximum.
            case LENGTH:
                if (charSequence.length() < validationRule.getMinValue()) {
                    isValidInput = setMinimumError(validationRule, showErrorDrawable);
                } else if (charSequence.length() > validationRule.getMaxValue()) {
                    isValidInput = setMaximumError(validationRule, showErrorDrawable);
                }
                break;
            // Text that does not parse, such as "12a" or empty text, fails without any error
            // message; with showErrorDrawable only the errored background is applied. With min 10,
            // "9.99" fails the minimum.
            case AMOUNT:
                try {
                    double value = Double.parseDouble(charSequence);
                    if (value < validationRule.getMinValue()) {
                        isValidInput = setMinimumError(validationRule, showErrorDrawable);
                    } else if (value > validationRule.getMaxValue()) {
                        isValidInput = setMaximumError(validationRule, showErrorDrawable);
                    }
                } catch (Exception e) {
                    isValidInput = false;
                }
                break;
            // Rule names with no case here pass.
            default:
                break;
        }

        // On failure, the message was already shown in the branch above, so only the background
        // changes here.
        if (showErrorDrawable) {
            if (isValidInput) {
                fieldErr.hide();
                LayoutUtils.setBackgroundResourceFixPadding(editField, R.drawable.input_field_background);
            } else {
                LayoutUtils.setBackgroundResourceFixPadding(editField, R.drawable.input_field_errored_text_background);
            }
        }

        return isValidInput;
    }

    /**
     * A positive minErrorId wins and is formatted with the rule's params; otherwise minErrorValue
     * is used. If neither is set, this returns true, so the minimum is not enforced: with id 0 and
     * an empty value, too-short text still passes.
     */
    private boolean setMinimumError(ValidationRule validationRule, boolean showErrorDrawable) {
        boolean isValidInput = false;
        if (validationRule.getMinErrorId() > 0) {
            if (showErrorDrawable) {
                fieldErr.showWithMessage(MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(getContext(),
                        validationRule.getMinErrorId(), validationRule.getParams()));
            }
        } else {
            if (!validationRule.getMinErrorValue().isEmpty()) {
                if (showErrorDrawable) {
                    fieldErr.showWithMessage(validationRule.getMinErrorValue());
                }
            } else {
                isValidInput = true;
            }
        }
        return isValidInput;
    }

    /**
     * Mirrors setMinimumError for the upper bound, using the max error id and value.
     */
    private boolean setMaximumError(ValidationRule validationRule, boolean showErrorDrawable) {
        boolean isValidInput = false;
        if (validationRule.getMaxErrorId() > 0) {
            if (showErrorDrawable) {
                fieldErr.showWithMessage(MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(getContext(),
                        validationRule.getMaxErrorId(), validationRule.getParams()));
            }
        } else {
            if (!validationRule.getMaxErrorValue().isEmpty()) {
                if (showErrorDrawable) {
                    fieldErr.showWithMessage(validationRule.getMaxErrorValue());
                }
            } else {
                isValidInput = true;
            }
        }
        return isValidInput;
    }

    public void setValue(String value) {
        // A null value is ignored, and the current text stays.
        if (value != null) {
            editField.setText(value);
        }
    }

    @Override
    public String getInputValue() {
        return editField.getText().toString();
    }

    /**
     * Sets is value valid when field is empty
     * @param valid - when true. Field will be valid when empty
     * */
    public void setIsEmptyValid (boolean valid) {
        mIsEmptyValid = valid;
    }

}
