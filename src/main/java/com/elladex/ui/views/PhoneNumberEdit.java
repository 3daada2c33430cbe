/*
 * Combines a country spinner, a separate plus-sign label and a text field into one phone input
 * whose text is kept as the country phone code, a space, then the remaining digits. A text watcher
 * detects the country from the longest known leading code and moves the spinner to it. Choosing a
 * spinner item swaps the code at the start of the text; both paths share the adapter's country
 * list and current country. Validation runs the rules given to setValidationArray, which must be
 * called before isValid or checkValidation. The number-type rules parse the text with
 * libphonenumber and keep the result for getFormattedNumber.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.elladex.R;
import com.elladex.adapters.CountryFlagSpinnerAdapter;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.models.Country;
import com.elladex.models.ValidationRule;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberEdit extends RelativeLayout {
    private final int MAX_PHONE_CODE_LENGTH = 4; //maximum length of a country phone code

    private EditText editValue;
    private BaseSpinner spinnerCountries;
    private CountryFlagSpinnerAdapter mAdapter;
    private FieldValidationListener mValidationListener;
    private LayoutInflater mInflater = null;
    /**
     * Result of the last parse in isPhoneValid. It is reset to null before each parse, so after a
     * failed one getFormattedNumber returns an empty string.
     */
    private Phonenumber.PhoneNumber mPhoneNumber;
    private TextView plusSignText;
    /**
     * When true, the text field's background switches between the errored and the normal drawable
     * as validation fails or clears.
     */
    private boolean mHasFrame;
    /**
     * When true, leaving the field runs checkValidation with errors shown.
     */
    private boolean mValidateAlways;
    private ArrayList<ValidationRule> mValidationArray;
    /**
     * Resolved error texts keyed by rule name joined with its min error id; filled by
     * setValidationArray and read by isRuleValid.
     */
    private HashMap<String, String> mErrorMessages;
    /**
     * Text with the current country's code removed. It is refreshed in afterTextChanged only while
     * a country is current, and the LENGTH rule measures it.
     */
    private String mNumberOnly = "";

    public PhoneNumberEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public PhoneNumberEdit(Context context) {
        this(context, null);
    }

    public PhoneNumberEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setFieldValidationListener(FieldValidationListener listener) {
        mValidationListener = listener;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editValue.setOnEditorActionListener(listener);
    }

    /**
     * In the layout editor init returns before any view is found, so this answers false instead of
     * reading the field.
     */
    public boolean hasFocus() {
        if (isInEditMode())
            return false;

        return editValue.hasFocus();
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
     * In edit mode nothing is inflated or wired, leaving every view field null.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (isInEditMode()) return;

        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.phone_number, this, true);

        mAdapter = new CountryFlagSpinnerAdapter(context, R.layout.flag_layout, null);

        editValue = findViewById(R.id.editPhone);
        plusSignText = findViewById(R.id.plusSignText);
        spinnerCountries = findViewById(R.id.spinnerCountries);
        spinnerCountries.setAdapter(mAdapter);

        // Gaining focus clears any error. Losing focus validates with errors shown, but only after
        // setShouldValidateAlways(true).
        editValue.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) clearValidationError();
            else {
                if (mValidateAlways)
                    checkValidation(true);
            }
        });

        editValue.addTextChangedListener(new TextWatcher() {
            // Set just before this watcher rewrites the text itself, so the onTextChanged caused
            // by that setText returns at once instead of detecting the country again.
            private boolean addSpace;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (addSpace) {
                    addSpace = false;
                    return;
                }

                if (s == null || s.length() == 0)
                    return;

                // Whitespace is removed so that detection and the rewrite below work on digits
                // alone.
                String fullNumber = s.toString().replaceAll("\\s", "").trim();

                int countryPosition = extractCountryPosition(fullNumber);
                Country currentCountry = countryPosition >= 0 ? mAdapter.getCountryList().get(countryPosition) : null;

                // If the detected country is already current, the text is left as typed; the match
                // compares country codes, not phone codes.
                if (currentCountry != null && mAdapter.getCurrentCountry() != null) {
                    if (currentCountry.getCountryCode().equals(mAdapter.getCurrentCountry().getCountryCode())) {
                        return;
                    }
                }

                // A number with no known leading code clears the current country.
                mAdapter.setCurrentCountry(currentCountry);
                if (countryPosition >= 0) {
                    spinnerCountries.setSelection(countryPosition);

                    addSpace = true;
                    int oldCursorPosition = editValue.getSelectionStart();
                    // Rewrites the text as the code, one space, then the digits without inner spaces.
                    int codeLength = currentCountry.getPhoneCode().length();
                    editValue.setText(fullNumber.substring(0, codeLength) + " " + fullNumber.substring(codeLength));

                    int newCursorPosition = oldCursorPosition;
                    // When the text is just the code and the cursor sat at its end, the cursor
                    // moves past the added space. Example: if 44 is a known two-digit code, typing
                    // it gives "44 " with the cursor at 3. In other cases the min keeps the cursor
                    // within the new length.
                    if (oldCursorPosition == fullNumber.length() && fullNumber.length() == currentCountry.getPhoneCode().length())
                        newCursorPosition++;
                    editValue.setSelection(Math.min(newCursorPosition, editValue.length()));
                }
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mAdapter.getCurrentCountry() != null) {
                    String phoneCode = mAdapter.getCurrentCountry().getPhoneCode();
                    // replaceFirst reads the phone code as a regular expression and removes its
                    // first match.
                    mNumberOnly = editValue.getText().toString().trim(); // Trim any spaces around the string
                    mNumberOnly = mNumberOnly.replaceFirst(phoneCode, "");
                }

                // Runs after every edit, including the watcher's own rewrite. No error text is
                // shown while typing, but the listener still gets valid or invalid calls, and
                // passing rules clear an earlier error.
                checkValidation(false);
            }

            /*
            * @param longNumber - full number to check
            * @return position of the country whose phone code starts this number, or -1 if no country is found
            */
            private int extractCountryPosition(String longNumber) {
                // A leading 0 never counts as a country code. Prefixes are tried from the longest,
                // up to MAX_PHONE_CODE_LENGTH digits, down to one, so a longer code wins over a
                // shorter code it starts with. For 4412, the checks run 4412, 441, 44, then 4, and
                // the map yields that country's list position.
                if (longNumber.length() == 0 || longNumber.charAt(0) == '0')
                    return -1;

                String countryCode;

                for (int i = Math.min(longNumber.length(), MAX_PHONE_CODE_LENGTH); i >= 1; i--) {
                    countryCode = longNumber.substring(0, i);
                    if (mAdapter.getCountryCode().containsKey(countryCode)) {
                        return mAdapter.getCountryCode().get(countryCode);
                    }
                }
                return -1;
            }
        });

        spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // With no current country, the field becomes the chosen code plus a space.
                // Otherwise the old code's characters at the start are replaced by the new code
                // and the rest is kept. The setText runs the text watcher, which detects the
                // country again from the new text.
                Country selectedCountry = mAdapter.getCountryList().get(position);
                Country currentCountry = mAdapter.getCurrentCountry();
                if (currentCountry == null) {
                    editValue.setText(selectedCountry.getPhoneCode() + " ");
                    editValue.setSelection(editValue.length());
                } else {
                    Editable editable = editValue.getText();
                    // Replacing only when the text is at least as long as the old code keeps the
                    // replace range inside the text; shorter text is reset to the new code and a
                    // space.
                    if (editable != null && editable.length() >= currentCountry.getPhoneCode().length())
                        editValue.setText(editable.replace(0, currentCountry.getPhoneCode().length(), selectedCountry.getPhoneCode()));
                    else
                        editValue.setText(selectedCountry.getPhoneCode() + " ");
                    editValue.setSelection(editValue.length());
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        clearValidationError();
    }

    /**
     * Only acts while the adapter has no list, so only the first call loads countries; reset
     * reloads them.
     */
    public void setCountries(ArrayList<Country> countries, String defaultCountryCode) {
        if (mAdapter.getCountryList() == null) {
            mAdapter.setCountriesList(countries, defaultCountryCode);
            spinnerCountries.setSelection(mAdapter.getCountryList().indexOf(mAdapter.getCurrentCountry()));
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Formats the last parsed number in RFC 3966, drops the leading "tel:" and keeps only the
     * first two hyphens, deleting any later ones from the right. Example: tel:+1-202-555-0100
     * becomes +1-202-555-0100, then +1-202-5550100.
     */
    public String getFormattedNumber() {
        if (mPhoneNumber != null) {
            String number = PhoneNumberUtil.getInstance().format(mPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.RFC3966);
            number = number.substring(4);
            StringBuilder numberBuilder = new StringBuilder(number);
            int count = number.length() - number.replace("-", "").length();
            for (int i = count; i > 2; i--) {
                numberBuilder.deleteCharAt(numberBuilder.lastIndexOf("-"));
            }
            return numberBuilder.toString();
        }
        return "";
    }

    public boolean isValid() {
        return isValid(false);
    }

    /**
     * Stops at the first failing rule, so with showError at most one error is shown.
     */
    public boolean isValid(boolean showError) {
        for (int i = 0; i < mValidationArray.size(); i++) {
            if (!isRuleValid(mValidationArray.get(i), showError)) {
                return false;
            }
        }
        return true;
    }

    private boolean isLengthValid(double length) {
        return mNumberOnly.length() >= length;
    }

    /**
     * Each passing rule calls onFieldValid and clears the error until the first failing rule,
     * which calls onFieldInvalid and ends the loop. The listener can therefore get valid calls
     * before an invalid one. Without a listener, no rule is checked.
     */
    public void checkValidation(boolean showError) {
        if (mValidationListener == null)
            return;
        for (int i = 0; i < mValidationArray.size(); i++) {
            if (!isRuleValid(mValidationArray.get(i), showError)) {
                mValidationListener.onFieldInvalid();
                break;
            } else {
                mValidationListener.onFieldValid();
                clearValidationError();
            }
        }
    }

    /**
     * Empty text, no current country, or text equal to the bare code fail at once. Otherwise the
     * text is parsed with a plus in front, since the field holds none, and with the current
     * country as the default region. A valid number passes as mobile or as fixed-line-or-mobile.
     * It passes as fixed-line only when isLandLineValid is true; every other type fails.
     */
    private boolean isPhoneValid(boolean isLandLineValid) {
        String phone = editValue.getText().toString();

        //If no number is entered return false
        if (phone.isEmpty())
            return false;

        //If no country is selected or only the phone code is entered then return false
        if (mAdapter.getCurrentCountry() == null || phone.equals(mAdapter.getCurrentCountry().getPhoneCode()))
            return false;

        boolean isValid = false;
        String regionCode = mAdapter.getCurrentCountry().getCountryCode().toUpperCase();

        mPhoneNumber = null;
        try {
            mPhoneNumber = PhoneNumberUtil.getInstance().parse("+" + phone, regionCode);
        } catch (NumberParseException e) {
            e.printStackTrace();
            return false;
        }

        if (PhoneNumberUtil.getInstance().isValidNumber(mPhoneNumber)) {
            PhoneNumberUtil.PhoneNumberType numberType = PhoneNumberUtil.getInstance().getNumberType(mPhoneNumber);
            switch (numberType) {
                case FIXED_LINE:
                    isValid = isLandLineValid;
                    break;
                case FIXED_LINE_OR_MOBILE:
                case MOBILE:
                    isValid = true;
                    break;
                default:
                    isValid = false;
                    break;
            }

        } else {
            isValid = false;
        }
        return isValid;
    }

    private void showValidationError(String errorMessage) {
        if (mHasFrame)
            LayoutUtils.setBackgroundResourceFixPadding(editValue, R.drawable.input_field_errored_text_background);

        if (mValidationListener == null)
            return;

        mValidationListener.onShowValidationError(errorMessage);
    }

    private void clearValidationError() {
        if (mHasFrame)
            LayoutUtils.setBackgroundResourceFixPadding(editValue, R.drawable.input_field_background);

        if (mValidationListener == null)
            return;

        mValidationListener.onClearValidationError();
    }

    /**
     * The size is read from a dimension resource id and applied in pixels.
     */
    public void setPlusMarkTextSize(int id) {
        plusSignText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(id));
    }

    public void setShouldValidateAlways(boolean shouldValidateAlways) {
        this.mValidateAlways = shouldValidateAlways;
    }

    public void clearEditTextFocus() {
        editValue.clearFocus();
    }

    /**
     * Each rule's message is resolved now, with FIELD_NAME bound to the phone-number string
     * resource, and stored under rule name plus min error id, the key isRuleValid reads back. Two
     * rules with the same name and error id share one entry.
     */
    public void setValidationArray(Context context, ArrayList<ValidationRule> validationArray) {
        this.mValidationArray = validationArray;
        HashMap params = new HashMap<>();
        params.put("FIELD_NAME", R.string.mo_phone_number);
        mErrorMessages = new HashMap<>();
        for (int i = 0; i < mValidationArray.size(); i++) {
            ValidationRule rule = mValidationArray.get(i);
            mErrorMessages.put(rule.getName().toString() + rule.getMinErrorId(), MiscUtils.getApp(getContext()).getResourceManager().getResourceFormattedWithResources(context, rule.getMinErrorId(), params));
        }
    }

    /**
     * EMPTY and LENGTH check the text. NUMBER_INVALID accepts fixed lines while LAND_LINE rejects
     * them; both go through isPhoneValid, which also refreshes mPhoneNumber. A rule name outside
     * the switch passes.
     */
    public boolean isRuleValid(ValidationRule rule, boolean showError) {
        boolean isInvalid = false;

        switch (rule.getName()) {
            case EMPTY:
                isInvalid = isEmpty();
                break;
            case LENGTH:
                isInvalid = !isLengthValid(rule.getMinValue());
                break;
            case NUMBER_INVALID:
                isInvalid = !isPhoneValid(true);
                break;
            case LAND_LINE:
                isInvalid = !isPhoneValid(false);
                break;
        }

        if (isInvalid && showError)
            showValidationError(mErrorMessages.get(rule.getName().toString() + rule.getMinErrorId()));

        return !isInvalid;
    }

    public void setHasFrame(boolean hasFrame) {
        this.mHasFrame = hasFrame;
    }

    /**
     * Expects a leading plus and the code before the first hyphen. Example: +44-20-7123-4567 loses
     * its plus, takes 44 as prefix, drops hyphens to 442071234567 and gets a space after the first
     * 44, giving 44 2071234567. The setText then runs the text watcher.
     */
    public void setPhoneNumber(String phone) {
        if (phone != null && !phone.isEmpty()) {
            phone = phone.substring(1); // remove +
            String phonePrefix = phone.split("-")[0]; // get phone prefix
            phone = phone.replace("+", "").replace("-", "").replaceFirst(Pattern.quote(phonePrefix), Matcher.quoteReplacement(phonePrefix + " "));
            editValue.setText(phone);
        }
    }

    /**
     * Keeps only the code and its space when the text splits on spaces into exactly two parts with
     * a non-empty second part; any other text is left unchanged. The country list is then reloaded
     * from the data manager and the spinner moved to the default country.
     */
    public void reset(String defaultCountryCode) {
        String phoneNumber = editValue.getText().toString();
        if (!TextUtils.isEmpty(phoneNumber)) {
            String[] phoneParts = phoneNumber.split(" ");
            if (phoneParts.length == 2 && !TextUtils.isEmpty(phoneParts[1])) {
                phoneNumber = phoneParts[0] + " ";
                editValue.setText(phoneNumber);
            }
        }
        ArrayList<Country> countries = MiscUtils.getApp(getContext()).getDataManager().getCountries();
        mAdapter.setCountriesList(countries, defaultCountryCode);
        spinnerCountries.setSelection(mAdapter.getCountryList().indexOf(mAdapter.getCurrentCountry()));
        mAdapter.notifyDataSetChanged();
    }
}
