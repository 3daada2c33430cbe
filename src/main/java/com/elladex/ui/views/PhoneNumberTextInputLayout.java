/*
 * Phone number input that pairs a country-flag spinner with a text field holding the country's
 * dialing code, a space, then the number. As the user types, the longest known code prefix selects
 * a country and gets a space inserted after it. Picking a country in the spinner swaps the code
 * prefix in the text. The adapter's current country, the text, mNumberOnly and mPhoneNumber are
 * kept in step by these listeners. Validation runs the rules passed to setValidationArray, which
 * must be set before any validation runs, and reports through the optional
 * FieldValidationListener.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.elladex.R;
import com.elladex.adapters.CountryFlagSpinnerAdapter;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.models.Country;
import com.elladex.models.ValidationRule;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberTextInputLayout extends TextInputLayout {
    private SmartTextInputEditText editValue;
    private TextView plusSignText;
    private CountryFlagSpinnerAdapter mAdapter;
    private FieldValidationListener mValidationListener;
    private LayoutInflater mInflater = null;
    /**
     * Text with the current country's code removed, refreshed after every edit; the LENGTH rule
     * measures this value, not the whole field.
     */
    private String mNumberOnly = "";
    /**
     * When true, losing focus runs validation with errors shown.
     */
    private boolean mValidateAlways;
    private BaseSpinner spinnerCountries;
    /**
     * Parsed result of the last isPhoneValid call; null until a parse succeeds, and reset to null
     * at the start of each attempt.
     */
    private Phonenumber.PhoneNumber mPhoneNumber;
    private ArrayList<ValidationRule> mValidationArray;
    private HashMap<String, String> mErrorMessages;

    public PhoneNumberTextInputLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PhoneNumberTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PhoneNumberTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setFieldValidationListener(FieldValidationListener validationListener) {
        mValidationListener = validationListener;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editValue.setOnEditorActionListener(listener);
    }

    /**
     * In edit mode init returns before editValue is looked up, so the isInEditMode test keeps this
     * from touching an unset field.
     */
    public boolean hasFocus() {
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

    /**
     * Longest dialing-code prefix that extractCountryPosition tries; shorter prefixes are tried
     * after it.
     */
    private final int MAX_PHONE_CODE_LENGTH = 4;

    private void init(Context context, AttributeSet attrs) {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so the findViewById calls below search its inflated
        // children.
        mInflater.inflate(R.layout.phone_number_input_layout, this, true);

        // In a layout preview no adapter, listeners or child references are set up, so other
        // methods that use them must not run there.
        if (isInEditMode()) {
            return;
        }

        mAdapter = new CountryFlagSpinnerAdapter(context, R.layout.flag_layout, null);

        editValue = (SmartTextInputEditText) findViewById(R.id.editPhone);
        plusSignText = (TextView) findViewById(R.id.plusSignText);

        spinnerCountries = (BaseSpinner)findViewById(R.id.spinnerCountries);
        spinnerCountries.setAdapter(mAdapter);

        editValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Gaining focus hides any error; validation with errors shown happens only on
                // blur, and only when validate-always is set.
                clearValidationError();
            } else {
                if (mValidateAlways) {
                    this.checkValidation(true);
                }
            }
        });

        editValue.addTextChangedListener(new TextWatcher() {
            // Set just before this watcher calls setText itself, so the nested callback that
            // setText causes is skipped once instead of re-parsing the text.
            private boolean addSpace;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                if (addSpace) {
                    addSpace = false;
                    return;
                }

                if (charSequence == null || charSequence.length() == 0) {
                    return;
                }

                String newText = charSequence.toString();
                // Whitespace is stripped so a code already followed by a space is matched, and
                // re-split, the same way as freshly typed digits.
                newText = newText.replaceAll("\\s", "").trim();
                int position = extractCountryPosition(newText);

                Country country = null;
                if (position >= 0) {
                    country = mAdapter.getCountryList().get(position);
                }

                // The text is rebuilt only when the detected country differs from the current one,
                // so typing more digits after a recognised code leaves the text alone.
                if (country != null && mAdapter.getCurrentCountry() != null && country.getCountryCode().equals(mAdapter.getCurrentCountry().getCountryCode())) {
                    //do nothing
                } else {
                    // Country may be null here, which clears the current country when no code
                    // prefix matches.
                    mAdapter.setCurrentCountry(country);
                    if (position >= 0) {
                        spinnerCountries.setSelection(position);
                        addSpace = true;

                        int cursorPos = editValue.getSelectionStart();
                        // Example: typed "44" becomes "44 " and "447700" becomes "44 7700", with
                        // the space always right after the code.
                        editValue.setText(newText.substring(0, country.getPhoneCode().length()) + " " + newText.substring(country.getPhoneCode().length()));

                        // If the user has typed exactly the code with the cursor at its end, the
                        // cursor moves past the new space; for "44" it goes from 2 to 3.
                        if (cursorPos == newText.length() && newText.length() == country.getPhoneCode().length()) {
                            cursorPos = cursorPos + 1;
                        }
                        // Clamped so the cursor never goes past the end of the rebuilt text.
                        editValue.setSelection(Math.min(cursorPos, editValue.length()));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mAdapter.getCurrentCountry() != null) {
                    String phoneCode = mAdapter.getCurrentCountry().getPhoneCode();
                    mNumberOnly = editValue.getText().toString().trim();
                    // The code is removed only from the start of the trimmed text, so for "44
                    // 7700" the result is " 7700" and the space stays in the measured length.
                    mNumberOnly = mNumberOnly.replaceFirst(phoneCode, "");
                }
                checkValidation(false);
            }

            private int extractCountryPosition(String s) {
                // A leading zero never starts a country code, so such text leaves no country
                // selected.
                if (s.length() == 0 || s.charAt(0) == '0') {
                    return -1;
                }
                int end = Math.min(s.length(), MAX_PHONE_CODE_LENGTH);
                // Longest match wins: for "447700" the prefixes "4477", "447" and "44" are tried
                // in that order, so a longer code is not shadowed by a shorter one.
                for (int i = end; i >= 1; i--) {
                    String tmpCode = s.substring(0, i);
                    if (mAdapter.getCountryCode().containsKey(tmpCode)) {
                        return mAdapter.getCountryCode().get(tmpCode);
                    }
                }
                return -1;
            }
        });

        spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Country newCountry = mAdapter.getCountryList().get(i);
                Country oldCountry = mAdapter.getCurrentCountry();
                // With no previous country the field is reset to just the new code and a space,
                // discarding any typed digits.
                if (oldCountry == null) {
                    editValue.setText(newCountry.getPhoneCode() + " ");
                    editValue.setSelection(editValue.length());
                } else {
                    Editable text = editValue.getText();
                    // Only a text long enough to hold the old code has that prefix swapped;
                    // shorter text is replaced outright.
                    if(text != null && text.length() >= oldCountry.getPhoneCode().length()) {
                        int end = oldCountry.getPhoneCode().length();
                        // The separating space after the old code is consumed too, so the
                        // replacement does not leave a double space. Example: old "44", text "44
                        // 7700", end goes from 2 to 3, giving "33 7700" for code "33".
                        if (text.length() > end && text.charAt(end) == ' ') {
                            end++;
                        }
                        // This setText re-runs the text watcher, which is where the adapter's
                        // current country gets updated to match the new code.
                        editValue.setText(text.replace(0, end, newCountry.getPhoneCode() + " "));
                    } else {
                        editValue.setText(newCountry.getPhoneCode() + " ");
                    }
                    editValue.setSelection(editValue.length());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        clearValidationError();
    }

    public void setCountries(final ArrayList<Country> countries, String countryCodeRes) {
        // Countries are loaded only once; later calls are ignored while the adapter already has a
        // list, and reset is the path that reloads them.
        if (null == mAdapter.getCountryList()) {
            mAdapter.setCountriesList(countries, countryCodeRes);
            spinnerCountries.setSelection(mAdapter.getCountryList().indexOf(mAdapter.getCurrentCountry()));
            mAdapter.notifyDataSetChanged();
        }
    }

    public String getFormattedNumber() {
        if(mPhoneNumber == null)
            return "";
        // RFC3966 output is a tel URI such as "tel:+1-650-253-0000"; dropping its first four
        // characters removes the "tel:" scheme.
        String number = PhoneNumberUtil.getInstance().format(mPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.RFC3966);
        number = number.substring(4);

        StringBuilder strBuilder = new StringBuilder(number);
        int dashesCount = (number.length() - number.replace("-", "").length());
        // Dashes after the second are removed from the end, so "+1-650-253-0000" becomes
        // "+1-650-2530000".
        while (dashesCount > 2) {
            strBuilder.deleteCharAt(strBuilder.lastIndexOf("-"));
            dashesCount--;
        }
        return strBuilder.toString();
    }


    public boolean isValid() {
        return isValid(false);
    }

    public boolean isValid(boolean showError) {
        // Stops at the first failing rule, so at most one error message is shown per call.
        for(int i = 0; i < mValidationArray.size(); ++i) {
            if(!isRuleValid(mValidationArray.get(i), showError)) {
                return false;
            }
        }
        return true;
    }

    private boolean isLengthValid(double value) {
        return mNumberOnly.length() >= value;
    }

    public void checkValidation(boolean showError) {
        if (mValidationListener == null) {
            return;
        }

        // Each passing rule before the first failure reports onFieldValid and clears the error,
        // and the loop breaks at the first failing rule with onFieldInvalid.
        for(int i = 0; i < mValidationArray.size(); ++i) {
            if(!isRuleValid(mValidationArray.get(i), showError)) {
                mValidationListener.onFieldInvalid();
                break;
            } else {
                mValidationListener.onFieldValid();
                clearValidationError();
            }
        }
    }

    /**
     * pNumber decides whether fixed-line numbers pass: NUMBER_INVALID passes true to accept them,
     * and LAND_LINE passes false to reject them.
     */
    private boolean isPhoneValid(boolean pNumber) {
        String phoneNumber = editValue.getText().toString();
        // Empty text, no selected country, or text equal to the bare code without a trailing space
        // all fail before parsing.
        if (phoneNumber.isEmpty() ||
                mAdapter.getCurrentCountry() == null ||
                phoneNumber.equals(mAdapter.getCurrentCountry().getPhoneCode())) {
            return false;
        }

        final String countryCode = mAdapter.getCurrentCountry().getCountryCode().toUpperCase();
        mPhoneNumber = null;
        try {
            // A leading "+" makes the library read the text as international, code first; spaces
            // in the text are accepted by the parser.
            mPhoneNumber = PhoneNumberUtil.getInstance().parse("+" + phoneNumber, countryCode);
        } catch (NumberParseException e) {
            e.printStackTrace();
            return false;
        }

        if (!PhoneNumberUtil.getInstance().isValidNumber(mPhoneNumber)) {
            return false;
        }

        PhoneNumberUtil.PhoneNumberType pNumberType = PhoneNumberUtil.getInstance().getNumberType(mPhoneNumber);

        // Mobile and ambiguous fixed-line-or-mobile numbers always pass; other types such as VOIP
        // or toll-free always fail.
        switch (pNumberType) {
            case MOBILE:
            case FIXED_LINE_OR_MOBILE: {
                return true;
            }

            case FIXED_LINE: {
                return pNumber;
            }

            default: {
                return false;
            }
        }
    }

    private void showValidationError(final String pErrorMessage) {
        if (mValidationListener != null) {
            mValidationListener.onShowValidationError(pErrorMessage);
        }
    }

    private void clearValidationError() {
        if (mValidationListener != null) {
            mValidationListener.onClearValidationError();
        }
    }

    public void setPlusMarkTextSize(int sizeRes) {
        plusSignText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(sizeRes));
    }

    public void setShouldValidateAlways(boolean validateAlways) {
        this.mValidateAlways = validateAlways;
    }

    public void clearEditTextFocus() {
        this.editValue.clearFocus();
    }

    public void setValidationArray(Context context, ArrayList<ValidationRule> validationArray) {
        mValidationArray = validationArray;

        HashMap<String, Integer> dynamicTags = new HashMap<>();
        // FIELD_NAME placeholders in the error resources are filled with the phone-number label.
        dynamicTags.put("FIELD_NAME", R.string.mo_phone_number);

        mErrorMessages = new HashMap<>();
        for(int i = 0; i < mValidationArray.size(); ++i) {
            ValidationRule validationRule = mValidationArray.get(i);
            // Messages are keyed by rule name plus its error resource id, the same key isRuleValid
            // builds when showing an error.
            mErrorMessages.put(validationRule.getName().toString() + validationRule.getMinErrorId(),
                    MiscUtils.getApp(getContext()).getResourceManager().getResourceFormattedWithResources(context, validationRule.getMinErrorId(), dynamicTags));
        }
    }

    public boolean isRuleValid(ValidationRule rule, boolean showError) {
        boolean isInvalid = false;

        // Rule names without a case here leave isInvalid false, so such rules always pass.
        switch(rule.getName()) {
            case EMPTY: {
                if(this.isEmpty()) {
                    isInvalid = true;
                }
                break;
            }
            case LENGTH: {
                if (!this.isLengthValid(rule.getMinValue())) {
                    isInvalid = true;
                }
                break;
            }
            case NUMBER_INVALID: {
                if(!this.isPhoneValid(true)) {
                    isInvalid = true;
                }
                break;
            }
            case LAND_LINE: {
                if (!this.isPhoneValid(false)) {
                    isInvalid = true;
                }
                break;
            }
        }

        if(isInvalid && showError){
            showValidationError(mErrorMessages.get(rule.getName().toString() + rule.getMinErrorId()));
        }
        return !isInvalid;
    }

    public void setPhoneNumber(String userProfilePhoneNumber) {
        if(userProfilePhoneNumber == null || userProfilePhoneNumber.isEmpty()) {
            return;
        }

        // drop the leading character and put a space after the part before the first dash
        userProfilePhoneNumber = userProfilePhoneNumber.substring(1);
        // Example: "+1-650-2530000" becomes "1-650-2530000", the code is "1", and the result after
        // stripping "+" and "-" is "1 6502530000".
        String code = userProfilePhoneNumber.split("-")[0];

        // The code is quoted for both regex and replacement so any special characters in it are
        // taken literally.
        userProfilePhoneNumber = userProfilePhoneNumber.replace("+", "").replace("-", "").replaceFirst(Pattern.quote(code), Matcher.quoteReplacement(code + " "));
        this.editValue.setText(userProfilePhoneNumber);
    }

    public void reset(String countryCodeRes) {
        String editValueText = editValue.getText().toString();
        if(!TextUtils.isEmpty(editValueText)) {
            // Only text of the form "code number" is cut back to "code " so the typed number is
            // cleared; any other shape is left as it is.
            String[] split = editValueText.split(" ");
            if (split.length == 2 && !TextUtils.isEmpty(split[1])) {
                editValue.setText(split[0] + " ");
            }
        }

        // Unlike setCountries, this always reloads the list from the app's data manager and
        // reselects the adapter's current country.
        ArrayList<Country> countries = MiscUtils.getApp(getContext()).getDataManager().getCountries();
        mAdapter.setCountriesList(countries, countryCodeRes);
        spinnerCountries.setSelection(mAdapter.getCountryList().indexOf(mAdapter.getCurrentCountry()));
        mAdapter.notifyDataSetChanged();
    }
}
