/*
 * Composite phone input made of a country spinner backed by CountryFlagSpinnerAdapter and an edit
 * field holding the calling code, a space and the rest of the number. A text watcher keeps the two
 * in step by matching the typed prefix to a country and selecting it. The spinner listener swaps
 * the code at the front of the text, and that text change runs the watcher again, which then
 * matches the new prefix. Validation runs the rules given to setValidationArray, which must be
 * called first, and reports to the FieldValidationListener. The parse done during validation also
 * feeds getFormattedNumber.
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

import androidx.core.content.ContextCompat;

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

public class PhoneNumberEditWithUnderline extends RelativeLayout {

    private TextView plusSignText;

    private BaseSpinner spinnerCountries;
    private EditText editValue;
    private FieldValidationListener mValidationListener;

    private CountryFlagSpinnerAdapter mAdapter;
    private ArrayList<ValidationRule> mValidationArray;
    private HashMap<String, String> mErrorMessages;

    /**
     * Text after the current country's code, refreshed by the text watcher only while a country is
     * current; the LENGTH rule measures its length.
     */
    private String mNumberOnly = "";

    /**
     * Longest calling-code prefix tried when matching typed digits to a country.
     */
    private final int MAX_PHONE_CODE_LENGTH = 4;

    /**
     * Cleared by the first afterTextChanged, so that first text change never triggers validation.
     */
    private boolean isFirstInit = true;

    public PhoneNumberEditWithUnderline(final Context context) {
        this(context, null);
    }

    public PhoneNumberEditWithUnderline(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so init runs once per instance.
     */
    public PhoneNumberEditWithUnderline(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void setFieldValidationListener(FieldValidationListener fieldValidationListener) {
        this.mValidationListener = fieldValidationListener;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editValue.setOnEditorActionListener(listener);
    }

    /**
     * init stops early in the layout editor and leaves editValue unset, so the edit-mode check
     * must come first.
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
     * Last parse result from isPhoneValid, read by getFormattedNumber; it is set to null before
     * each parse and stays null when parsing fails.
     */
    private Phonenumber.PhoneNumber mPhoneNumber;

    private void init(final Context context, final AttributeSet attrs, final int defStyle) {

        // In the layout editor nothing is inflated and no listeners are attached.
        if (isInEditMode()) {
            return;
        }

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.phone_number_wth_underline, this, true);

        // Created with no countries; setCountries or reset supplies the list later.
        mAdapter = new CountryFlagSpinnerAdapter(context, R.layout.flag_layout, null);

        editValue = findViewById(R.id.editPhone);
        plusSignText = findViewById(R.id.plusSignText);

        spinnerCountries = findViewById(R.id.spinnerCountries);
        spinnerCountries.setAdapter(mAdapter);

        // Gaining focus clears any shown error; losing it validates with errors shown, but only
        // after setShouldValidateAlways(true).
        editValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                clearValidationError();
            } else if (mValidateAlways) {
                checkValidation(true);
            }
        });

        editValue.addTextChangedListener(new TextWatcher() {

            // Set just before this watcher rewrites the text itself, so the nested onTextChanged
            // that setText triggers is skipped once.
            boolean addSpace;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (addSpace) {
                    addSpace = false;
                    return;
                }

                if (s == null || s.length() == 0) {
                    return;
                }
                // Spaces are stripped so the prefix match ignores the separator, e.g. "44 7911"
                // becomes "447911".
                String fullNumber = s.toString().replaceAll("\\s", "").trim();

                int extractedPosition = extractCountryPosition(fullNumber);
                Country country = null;

                if (extractedPosition >= 0) {
                    country = mAdapter.getCountryList().get(extractedPosition);
                }

                // Nothing changes while the prefix still names the current country, so ordinary
                // typing after the code does not rewrite the text.
                if (country != null && mAdapter.getCurrentCountry() != null) {
                    if (country.getCountryCode().equals(mAdapter.getCurrentCountry().getCountryCode())) {
                        return;
                    }
                }

                // A prefix matching no country clears the current country, after which
                // afterTextChanged stops updating mNumberOnly and isPhoneValid fails.
                mAdapter.setCurrentCountry(country);

                if (extractedPosition >= 0) {
                    spinnerCountries.setSelection(extractedPosition);
                    // Must be set before setText so the nested onTextChanged call sees it and
                    // returns.
                    addSpace = true;

                    int cursorPos = editValue.getSelectionStart();

                    // Reinserts one space after the code, e.g. "447911" with code "44" becomes "44
                    // 7911".
                    editValue.setText(fullNumber.substring(0, country.getPhoneCode().length()) + " " + fullNumber.substring(country.getPhoneCode().length()));

                    // When only the code has been typed with the cursor at its end, e.g. "44" with
                    // cursor 2, the cursor moves to 3, past the added space.
                    if (cursorPos == fullNumber.length() && fullNumber.length() == country.getPhoneCode().length()) {
                        cursorPos++;
                    }

                    // Clamped to the new text length so setSelection gets an index inside the
                    // text.
                    editValue.setSelection(Math.min(cursorPos, editValue.length()));
                }
                mAdapter.notifyDataSetChanged();
            }

            // Tries the longest prefix first, up to four characters, so "1242555" checks "1242",
            // "124", "12" and then "1", and a longer code wins over a shorter one it begins with.
            // Text starting with '0' never matches. Returns the adapter position mapped to the
            // code, or -1.
            private int extractCountryPosition(String fullNumber) {
                if (fullNumber.length() == 0) {
                    return -1;
                }
                if (fullNumber.charAt(0) != '0') {
                    for (int i = Math.min(fullNumber.length(), MAX_PHONE_CODE_LENGTH); i >= 1; i--) {
                        String code = fullNumber.substring(0, i);
                        if (mAdapter.getCountryCode().containsKey(code)) {
                            return mAdapter.getCountryCode().get(code);
                        }
                    }
                }
                return -1;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // For text "44 7911" with code "44", replaceFirst leaves " 7911", so the space
                // counts toward the length.
                if (mAdapter.getCurrentCountry() != null) {
                    String code = mAdapter.getCurrentCountry().getPhoneCode();

                    mNumberOnly = editValue.getText().toString().trim();
                    mNumberOnly = mNumberOnly.replaceFirst(code, "");
                }

                if (!isFirstInit) {
                    checkValidation(false);
                }
                isFirstInit = false;

            }
        });

        spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {

                Country country = mAdapter.getCountryList().get(i);
                Country selectedCountryCode = mAdapter.getCurrentCountry();

                // With no current country yet, the field is reset to just the chosen code and a
                // space.
                if (selectedCountryCode == null) {
                    editValue.setText(country.getPhoneCode() + " ");
                    editValue.setSelection(editValue.length());
                    return;
                }

                Editable text = editValue.getText();

                // Replaces the old code and the space after it, if any, so "44 7911" switched to
                // code "1" becomes "1 7911"; setText then runs the text watcher on the new prefix.
                if (text != null && text.length() >= selectedCountryCode.getPhoneCode().length()) {
                    int codeEnd = selectedCountryCode.getPhoneCode().length();
                    if (text.length() > codeEnd && text.charAt(codeEnd) == ' ') {
                        codeEnd++;
                    }
                    editValue.setText(text.replace(0, codeEnd, country.getPhoneCode() + " "));
                } else {
                    // Text shorter than the old code is replaced entirely.
                    editValue.setText(country.getPhoneCode() + " ");
                }

                editValue.setSelection(editValue.length());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Starts the field with the normal underline background.
        clearValidationError();
    }

    /**
     * Loads the list only while the adapter has none, so later calls are ignored; reset is the way
     * to reload.
     */
    public void setCountries(ArrayList<Country> countriesList, String countryCode) {
        if (mAdapter.getCountryList() == null) {
            mAdapter.setCountriesList(countriesList, countryCode);
            spinnerCountries.setSelection(mAdapter.getCountryList().indexOf(mAdapter.getCurrentCountry()));
            mAdapter.notifyDataSetChanged();
        }
    }

    public String getFormattedNumber() {
        // Returns empty until a rule that calls isPhoneValid has parsed the input.
        if (mPhoneNumber == null) {
            return "";
        }
        // The RFC 3966 form looks like "tel:+1-650-253-0000", and dropping the first four
        // characters removes "tel:".
        String number = PhoneNumberUtil.getInstance().format(mPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.RFC3966).substring(4);
        StringBuilder builder = new StringBuilder(number);
        int length = number.length();
        // Counts hyphens by the length difference, then deletes the last hyphen until two remain,
        // turning "+1-650-253-0000" into "+1-650-2530000".
        int recurrences = length - number.replace("-", "").length();
        for (int i = recurrences; i > 2; i--) {
            builder.deleteCharAt(builder.lastIndexOf("-"));
        }
        return builder.toString();
    }

    public boolean isValid() {
        return isValid(false);
    }

    /**
     * Rules are checked in list order and the first failing one ends the check, so at most one
     * error is shown.
     */
    public boolean isValid(boolean shouldShowError) {

        for (int i = 0; i < mValidationArray.size(); i++) {

            if (!isRuleValid(mValidationArray.get(i), shouldShowError)) {
                return false;
            }
        }

        return true;
    }

    private boolean isLengthValid(double minimum) {
        return mNumberOnly.length() >= minimum;
    }

    /**
     * Unlike isValid, does nothing at all when no listener is set.
     */
    public void checkValidation(boolean shouldShowError) {

        if (mValidationListener == null) {
            return;
        }

        for (int i = 0; i < mValidationArray.size(); i++) {

            if (!isRuleValid(mValidationArray.get(i), shouldShowError)) {
                mValidationListener.onFieldInvalid();
                return;
            }

            // Runs after each passing rule, so with three passing rules the listener hears
            // onFieldValid three times, and a later failing rule still follows with
            // onFieldInvalid; an empty rule list calls neither.
            mValidationListener.onFieldValid();
            clearValidationError();
        }

    }

    /**
     * The argument decides only whether FIXED_LINE numbers pass: true accepts fixed-line, mobile
     * and fixed-line-or-mobile types, false accepts only the latter two. Any other type fails, as
     * do unparsable or invalid numbers.
     */
    private boolean isPhoneValid(boolean isMobile) {

        String phone = editValue.getText().toString();

        // Empty text, no current country, or text equal to the bare code fails before any parsing.
        if (phone.isEmpty() || mAdapter.getCurrentCountry() == null || phone.equals(mAdapter.getCurrentCountry().getPhoneCode())) {
            return false;
        }

        String region = mAdapter.getCurrentCountry().getCountryCode().toUpperCase();

        // Cleared so a failed parse leaves no earlier number for getFormattedNumber.
        mPhoneNumber = null;

        try {
            // the input holds the country code without '+', so it is added for parsing
            mPhoneNumber = PhoneNumberUtil.getInstance().parse("+" + phone, region);

        } catch (NumberParseException e) {
            e.printStackTrace();
            return false;
        }

        boolean isValid = PhoneNumberUtil.getInstance().isValidNumber(mPhoneNumber);

        if (!isValid) {
            return false;
        }

        PhoneNumberUtil.PhoneNumberType numberType = PhoneNumberUtil.getInstance().getNumberType(mPhoneNumber);

        switch (numberType) {

            case FIXED_LINE:
                return isMobile;

            case FIXED_LINE_OR_MOBILE:
            case MOBILE:
                return true;

            default:
                return false;

        }

    }

    private void showValidationError(String errorMessage) {
        editValue.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edit_text_with_underline_background_error));
        if(mValidationListener != null) {
            mValidationListener.onShowValidationError(errorMessage);
        }
    }

    private void clearValidationError() {
        editValue.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edit_text_with_underline_selector));
        if(mValidationListener != null) {
            mValidationListener.onClearValidationError();
        }
    }

    /**
     * The argument is passed to getDimensionPixelSize, so it is read as a dimension resource id
     * and the resulting pixel size is applied.
     */
    public void setPlusMarkTextSize(int fontSizeInPx) {
        plusSignText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(fontSizeInPx));
    }

    /**
     * Read by the focus listener: when true, leaving the field validates and shows errors.
     */
    private boolean mValidateAlways;

    public void setShouldValidateAlways(boolean shouldValidateAlways) {
        this.mValidateAlways = shouldValidateAlways;
    }

    public void clearEditTextFocus() {
        editValue.clearFocus();
    }

    /**
     * Replaces the rule list and rebuilds error messages keyed by rule name joined with its error
     * resource id, the same key isRuleValid looks up; two rules with equal name and id share one
     * entry.
     */
    public void setValidationArray(Context context, ArrayList<ValidationRule> validationArray) {

        this.mValidationArray = validationArray;

        HashMap<String, Integer> fieldName = new HashMap<>();
        fieldName.put("FIELD_NAME", R.string.mo_phone_number);

        mErrorMessages = new HashMap<>();
        for (int i = 0; i < mValidationArray.size(); i++) {

            ValidationRule rule = mValidationArray.get(i);

            mErrorMessages.put(rule.getName().toString() + rule.getMinErrorId(), MiscUtils.getApp(getContext()).getResourceManager().getResourceFormattedWithResources(context, rule.getMinErrorId(), fieldName));
        }

    }

    /**
     * Rule names outside the four handled cases leave hasError false and so pass. A message is
     * looked up and shown only when the rule fails and shouldShowError is set.
     */
    public boolean isRuleValid(ValidationRule rule, boolean shouldShowError) {

        boolean hasError = false;

        switch (rule.getName()) {

            case EMPTY:
                hasError = isEmpty();
                break;
            case LENGTH:
                hasError = !isLengthValid(rule.getMinValue());
                break;
            // Passes true, so fixed-line numbers are accepted here, while LAND_LINE below rejects
            // them.
            case NUMBER_INVALID:
                hasError = !isPhoneValid(true);
                break;
            case LAND_LINE:
                hasError = !isPhoneValid(false);
                break;
        }

        if (hasError && shouldShowError) {

            String errorMessage = mErrorMessages.get(rule.getName ().toString() + rule.getMinErrorId());
            showValidationError(errorMessage);
        }

        return !hasError;
    }

    public void reset(String selectedByIpCountryCode) {

        // keep only the phone code of an already entered number
        String phoneInput = editValue.getText().toString();

        // Cut back only when splitting on spaces gives exactly two parts with a non-empty second,
        // so "44 7911" becomes "44 " while "44 7911 123" stays as it is.
        if (!TextUtils.isEmpty(phoneInput)) {
            String[] alreadyFilledPhone = phoneInput.split(" ");
            if (alreadyFilledPhone.length == 2 && !TextUtils.isEmpty(alreadyFilledPhone[1])) {
                editValue.setText(alreadyFilledPhone[0] + " ");
            }
        }
        // Unlike setCountries, always reloads the full list from the app's data manager and
        // reselects the country named by the argument.
        mAdapter.setCountriesList(MiscUtils.getApp(getContext()).getDataManager().getCountries(), selectedByIpCountryCode);
        spinnerCountries.setSelection(mAdapter.getCountryList().indexOf(mAdapter.getCurrentCountry()));
        mAdapter.notifyDataSetChanged();
    }
}
