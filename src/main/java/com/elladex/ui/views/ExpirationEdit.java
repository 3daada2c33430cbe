/*
 * Two-field month and year entry for a card expiration date that moves focus between the fields as
 * the user types or deletes, and reports validity through FieldValidationListener. Both text
 * watchers notify FieldChangedListener on every edit. Focus leaving both fields runs
 * checkValidation, which reports valid or invalid and picks the "missing" or "expired" message,
 * while focus entering either field clears the error. A value is valid with two characters in each
 * field and a date not before the current month, reading the year as two digits after 2000. Both
 * listeners are optional and every use checks for null.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.FieldChangedListener;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.ui.inputs.MinMaxFilter;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ValidationUtils;

import java.util.Calendar;

public class ExpirationEdit extends RelativeLayout {

    private LayoutInflater mInflater = null;

    private EditText editMonth;
    private EditText editYear;
    /**
     * Its background is swapped to show or clear the error state, and in e-wallet mode it is
     * stretched to full width.
     */
    private ViewGroup vgExpirationContainer;

    private String mErrorMissing;
    private String mErrorExpired;

    private FieldValidationListener mValidationListener;

    private FieldChangedListener mFieldChangedListener;

    @SuppressWarnings("unused")
    public ExpirationEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, false);
    }

    public ExpirationEdit(Context context) {
        super(context);
        init(context, null, false);
    }

    public ExpirationEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, false);
    }

    public ExpirationEdit(Context context, boolean isEwallet) {
        super(context);
        init(context, null, isEwallet);
    }

    public void requestFocusOverride() {
        editMonth.requestFocus();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener imeListener) {
        editYear.setOnEditorActionListener(imeListener);
    }

    public void setFieldValidationListener(FieldValidationListener validationListener) {
        mValidationListener = validationListener;
    }

    public void setFieldChangedListener(FieldChangedListener listener) {
        mFieldChangedListener = listener;
    }

    public void clearValue() {
        editMonth.setText("");
        editYear.setText("");
    }

    /**
     * Returns 0 for an empty field, so an empty month compares as month 0 in isValidExpiration.
     */
    public short getMonthValue() {
        if(ValidationUtils.isEmpty(editMonth)) {
            return 0;
        } else {
            return Short.valueOf(editMonth.getText().toString());
        }
    }

    /**
     * The two-digit year as typed, e.g. "27" gives 27; empty gives 0.
     */
    public short getYearValue() {
        if(ValidationUtils.isEmpty(editYear)) {
            return 0;
        } else {
            return Short.valueOf(editYear.getText().toString());
        }
    }

    //region Private
    private void init(Context context, AttributeSet attrs, boolean isEwallet) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below find them.
        mInflater.inflate(R.layout.expiration_edit, this, true);

        // In the layout editor only the inflated layout is shown; strings, views and listeners are
        // not set up, so the view fields stay null.
        if(this.isInEditMode()) {
            return;
        }

        mErrorMissing = MiscUtils.getApp(getContext()).getResourceManager().getResource(context, R.string.mo_error_validation_card_expiration_missing);
        mErrorExpired = MiscUtils.getApp(getContext()).getResourceManager().getResource(context, R.string.mo_error_validation_card_expiration_expired);

        vgExpirationContainer = (ViewGroup) findViewById(R.id.vgExpirationContainer);
        editMonth = (EditText)findViewById(R.id.editMonth);
        editYear = (EditText)findViewById(R.id.editYear);

        editMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mFieldChangedListener != null)
                    mFieldChangedListener.onFieldChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Two month digits move focus on to the year, e.g. after typing "0" then "7".
                if (s.length() == 2)
                    editYear.requestFocus();
            }
        });
        editYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mFieldChangedListener != null)
                    mFieldChangedListener.onFieldChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(mValidationListener == null)
                    return;

                // Reports valid as soon as the year has two characters, without the date check;
                // the full check with error display comes from the focus listener.
                if(s.length() == 2)
                    mValidationListener.onFieldValid();
            }
        });

        editYear.setOnKeyListener((v, keyCode, event) -> {
            // Delete on an empty year sends focus back to the month; returning false lets the key
            // event go on to normal handling.
            if (keyCode == KeyEvent.KEYCODE_DEL && editYear.getText().length() == 0)
                editMonth.requestFocus();
            return false;
        });

        // Month input goes through MinMaxFilter with bounds 1 and 12.
        editMonth.setFilters(new InputFilter[]{new MinMaxFilter(1, 12)});

        // Shared by both fields and run on every focus change of either one; errors appear only
        // once focus has left both fields, and focus in either one clears them.
        OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
            if (!editMonth.hasFocus() && !editYear.hasFocus())
                checkValidation(true);
            else
                clearValidationError();
        };
        editMonth.setOnFocusChangeListener(focusChangeListener);
        editYear.setOnFocusChangeListener(focusChangeListener);

        if(isEwallet) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            vgExpirationContainer.setLayoutParams(layoutParams);
        }
    }

    public boolean isValid() {
        // The length checks come first, so a single-digit month such as "5" fails even though it
        // names a real month.
        return editMonth.getText().length() >= 2 && editYear.getText().length() >= 2 && isValidExpiration();
    }

    private boolean isValidExpiration() {
        final Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, the entered month is 1..12
        int expirationMonth = calendar.get(Calendar.MONTH) + 1;
        // Both values are today's month and year, not the entered ones.
        int expirationYear = calendar.get(Calendar.YEAR);

        // E.g. today in March 2025: year 26 gives 2026 > 2025, valid; year 25 with month 03 is not
        // before 3, valid; month 02 is invalid; year 24 is invalid.
        if(getYearValue() + 2000 > expirationYear)
            return true;
        else if(getYearValue() + 2000 == expirationYear) {
            if(getMonthValue() < expirationMonth)
                return false;
            else
                return true;
        } else
            return false;
    }

    /**
     * The listener hears valid or invalid on every call, while the background and message change
     * only when showErrors is true; with no listener nothing happens at all.
     */
    private void checkValidation(boolean showErrors) {
        if(mValidationListener == null)
            return;

        if(isValid())
            mValidationListener.onFieldValid();
        else
            mValidationListener.onFieldInvalid();

        if(!showErrors)
            return;

        if(isValid()) {
            clearValidationError();
        } else if(editYear.getText().length() < 2 || isValidExpiration()){
            showValidationError(mErrorMissing);
        } else {
            showValidationError(mErrorExpired);
        }
    }

    private void showValidationError(String error) {
        // The background changes even when no listener is set.
        LayoutUtils.setBackgroundResourceFixPadding(vgExpirationContainer, R.drawable.input_field_errored_text_background);
        if(mValidationListener == null)
            return;
        mValidationListener.onShowValidationError(error);
    }

    private void clearValidationError() {
        LayoutUtils.setBackgroundResourceFixPadding(vgExpirationContainer, R.drawable.input_field_background);
        if(mValidationListener == null)
            return;
        mValidationListener.onClearValidationError();
        // Clearing also sends onFieldResolved, after onClearValidationError.
        mValidationListener.onFieldResolved();
    }
    //endregion
}
