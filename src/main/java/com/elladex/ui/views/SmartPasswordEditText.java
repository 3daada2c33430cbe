/*
 * Password field that checks for a minimum length of six characters when it loses focus and
 * reports the outcome through a FieldValidationListener. Gaining focus clears any shown error, and
 * losing focus runs checkValidation, which picks either the empty or the too-short message
 * prepared in init. The field shows no error itself: every error and state change goes to the
 * listener, so without a listener the checks have no visible effect.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.elladex.R;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;

public class SmartPasswordEditText extends SmartTextInputEditText {

    /**
     * Inclusive lower bound: 6 characters pass, 5 fail.
     */
    private final int MIN_LENGTH = 6;
    private FieldValidationListener mValidationListener;
    private String mErrorMessageEmpty;
    private String mErrorMessageTooShort;

    public SmartPasswordEditText(Context context) {
        super(context);
        init(context, null);
    }

    public SmartPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setFieldValidationListener(FieldValidationListener validationListener) {
        this.mValidationListener = validationListener;
    }

    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        HashMap<String, Integer> arguments = new HashMap<>();
        // Maps FIELD_NAME to the password name resource for formatting both messages below.
        arguments.put("FIELD_NAME", R.string.mo_password);
        mErrorMessageEmpty = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormattedWithResources(getContext(), R.string.mo_error_validation_field_required, arguments);
        mErrorMessageTooShort = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormattedWithResources(getContext(), R.string.mo_error_validation_field_too_short, arguments);
        // Right-aligns the text in right-to-left layouts.
        if (MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(context)){
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // Validation runs when the field loses focus, not on each keystroke.
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                clearValidationError();
            } else {
                checkValidation();
            }
        });
    }


    public boolean isEmpty() {
        return MiscUtils.isEmpty(getText().toString());
    }

    public boolean isValid() {
        // Checks length only, with no character rules; an empty field is invalid because 0 is less
        // than 6.
        return getText().length() >= MIN_LENGTH;
    }

    public void checkValidation() {
        if (isValid()) {
            clearValidationError();
            if (mValidationListener != null) {
                mValidationListener.onFieldValid();
            }
        } else {
            // Invalid text splits into two cases: text that MiscUtils reports as empty gets the
            // required message, and 1 to 5 characters get the too-short message.
            if (isEmpty()) {
                showValidationError(mErrorMessageEmpty);
            } else {
                showValidationError(mErrorMessageTooShort);
            }
            if (mValidationListener != null) {
                mValidationListener.onFieldInvalid();
            }
        }
    }

    public void showValidationError(String errorMessage) {
        if (mValidationListener != null) {
            mValidationListener.onShowValidationError(errorMessage);
        }
    }

    private void clearValidationError() {
        if (mValidationListener != null) {
            mValidationListener.onClearValidationError();
        }
    }
}
