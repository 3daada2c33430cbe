/*
 * A TextInputLayout around an inflated email field that validates on focus changes. When the field
 * loses focus, checkValidation shows or clears the layout error based on a pattern match and then
 * notifies an optional FieldChangedListener. When the field gains focus, the error is cleared.
 * Text, focus and validation calls are delegated to the inner field, which is looked up only
 * outside edit mode.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.elladex.R;
import com.elladex.listeners.FieldChangedListener;
import com.elladex.utils.MiscUtils;

@Deprecated
public class EmailEditInputLayout extends TextInputLayout {
    private SmartTextInputEditText editValue;

    private FieldChangedListener fieldChangedListener;

    /**
     * Localized message that checkValidation shows when the text does not match.
     */
    private String mInvalidErrorMessage;

    private boolean mShouldValidate = true;

    public EmailEditInputLayout(Context context) {
        super(context);
        init(context, null);
    }

    public EmailEditInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmailEditInputLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setFieldChangedListener(FieldChangedListener listener) {
        this.fieldChangedListener = listener;
    }

    /**
     * @see View#hasFocus()
     */
    @Override
    public boolean hasFocus() {
        // In edit mode editValue is never looked up, so false is returned instead.
        return isInEditMode() ? false : editValue.hasFocus();
    }

    @Override
    public void clearFocus() {
        // Focus is cleared on the inner field only; the layout's own clearFocus is not called.
        editValue.clearFocus();
    }

    public boolean isEmpty() {
        return MiscUtils.isEmpty(editValue.getText().toString());
    }

    public Editable getText() {
        return editValue.getText();
    }

    public boolean isValid() {
        return mShouldValidate ? Patterns.EMAIL_ADDRESS.matcher(getText()).matches() : true;
    }

    public void setShouldValidate(boolean shouldValidate) {
        this.mShouldValidate = shouldValidate;
    }

    /**
     * The listener is notified after every check, whether the text is valid or not.
     */
    public void checkValidation() {
        if (isValid()) {
            clearValidationError();
        } else {
            showValidationError(mInvalidErrorMessage);
        }

        if (fieldChangedListener != null) {
            fieldChangedListener.onFieldChanged();
        }
    }

    public void setText(String txt) {
        editValue.setText(txt);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.email_input_layout, this, true);

        if (isInEditMode()) {
            return;
        }

        editValue = (SmartTextInputEditText) findViewById(R.id.editEmail);
        Boolean isRtl = MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(context);
        // Right-to-left layouts align the input to the right and keep it vertically centred.
        if (isRtl)
            editValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        mInvalidErrorMessage = MiscUtils.getApp(getContext()).getResourceManager().getResource(getContext(), R.string.mo_validation_invalid_email);

        // Gaining focus hides any error while the user types; leaving the field validates it and
        // notifies the listener.
        editValue.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clearValidationError();
            } else {
                checkValidation();
            }
        });
    }

    private void showValidationError(String errorMessage) {
        setError(errorMessage);
    }

    private void clearValidationError() {
        setError(null);
    }
}
