/*
 * Wraps a password field from its own layout in a TextInputLayout and checks that its text is at
 * least six characters long. An error appears when the field loses focus, reading "required" if it
 * is empty and "too short" otherwise, and clears when the field regains focus. Every check then
 * notifies the optional FieldChangedListener. Most public methods simply forward to the inner
 * field.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.elladex.R;
import com.elladex.listeners.FieldChangedListener;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;

@Deprecated
public class PasswordEditInputLayout extends TextInputLayout {

    /**
     * Example: "12345" fails and "123456" passes; every character, including spaces, counts toward
     * the length.
     */
    private final int MIN_LENGTH = 6;
    private String mErrorMessageTooShort;
    private String mErrorMessageEmpty;
    private SmartTextInputEditText editValue;
    private FieldChangedListener fieldChangedListener;

    public PasswordEditInputLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PasswordEditInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PasswordEditInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setSelection(int index) {
        editValue.setSelection(index);
    }

    public void setFieldChangedListener(FieldChangedListener listener) {
        fieldChangedListener = listener;
    }

    public void setImeActionLabel(CharSequence label, int actionId) {
        editValue.setImeActionLabel(label, actionId);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editValue.setOnEditorActionListener(listener);
    }

    public boolean hasFocus() {
        // In the editor preview it answers false without touching editValue, which is null there.
        return !isInEditMode() && editValue.hasFocus();
    }

    public void clearFocus() {
        editValue.clearFocus();
    }

    public boolean isEmpty() {
        return MiscUtils.isEmpty(editValue.getText().toString());
    }

    public Editable getText() {
        return editValue.getText();
    }

    public boolean isValid() {
        return editValue.getText().length() >= MIN_LENGTH;
    }

    public void checkValidation() {
        // Emptiness is tested only after validity fails, so an empty field gets the "required"
        // message rather than the "too short" one.
        if (isValid()) {
            clearValidationError();
        } else {
            if (isEmpty()) {
                showValidationError(mErrorMessageEmpty);
            } else {
                showValidationError(mErrorMessageTooShort);
            }
        }

        // Called whether or not the field is valid, so the listener can recheck the form on every
        // blur.
        if (fieldChangedListener != null)
            fieldChangedListener.onFieldChanged();
    }

    private void init(Context context, AttributeSet attrs) {

        final LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.password_input_layout, this, true);

        if (isInEditMode()) return;

        // Both messages use the same map, which fills FIELD_NAME with the password label resource.
        HashMap<String, Integer> keys = new HashMap<>();
        keys.put("FIELD_NAME", R.string.mo_password);
        mErrorMessageEmpty = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormattedWithResources(getContext(), R.string.mo_error_validation_field_required, keys);
        mErrorMessageTooShort = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormattedWithResources(getContext(), R.string.mo_error_validation_field_too_short, keys);

        editValue = findViewById(R.id.editPassword);
        // In RTL layouts the text is right-aligned and kept vertically centered.
        if (MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(context)) {
            editValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        // Gaining focus clears the error so it is not shown while typing, and losing focus runs
        // the full check.
        editValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                clearValidationError();
            } else {
                checkValidation();
            }
        });
    }

    private void showValidationError(String message) {
        // Passing null here is how clearValidationError removes the message.
        setError(message);
    }

    private void clearValidationError() {
        setError(null);
    }

}
