/*
 * Builds a billing address form by inflating a layout with four text fields and a country spinner,
 * then checks each field and reports the outcome through optional per-field listeners. Every text
 * field has a TextWatcher that signals a change and updates its validation listener without
 * showing errors, plus a focus listener that removes the error look when the field gains focus and
 * runs a visible check when it loses focus. The city and postal code fields share the
 * mIgnoreScrolling flag with the layout listener, so a focus change that asked for scrolling does
 * not also raise an error. getCountryCodeValue can only return a code after setCountries has
 * filled the spinner and the reverse name-to-code map.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.adapters.SpinnerFontChangerAdapter;
import com.elladex.listeners.FieldChangedListener;
import com.elladex.listeners.FieldLayoutListener;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BillingInfoEdit extends RelativeLayout {
    private LayoutInflater mInflater = null;

    private EditText editCardholderName;
    private EditText editStreetAddress;
    private EditText editCity;
    private EditText editPostalCode;
    private BaseSpinner spnrCountry;
    /**
     * Maps a country's display name back to its code for getCountryCodeValue. setCountries adds to
     * it and nothing clears it, so repeated calls keep old entries, and if two codes share one
     * display name the one iterated last wins.
     */
    private HashMap<String, String> mRevereseCountryMappings = new HashMap<String, String>();

    private FieldValidationListener mCardHolderValidationListener;
    private FieldValidationListener mStreetAddressValidationListener;
    private FieldValidationListener mCityValidationListener;
    private FieldValidationListener mPostalCodeValidationListener;
    private FieldLayoutListener mLayoutListener;
    private FieldChangedListener mFieldChangedListener;
    /**
     * Set to true when city or postal code gains focus and asks the layout listener to scroll. The
     * next focus loss on either of those fields skips its visible check and resets the flag. For
     * example, city gains focus with the flag false, so the flag becomes true and scrolling is
     * requested; city then loses focus, the check is skipped and the flag returns to false.
     */
    private boolean mIgnoreScrolling;

    /**
     * The error messages below are resolved once in init and stay null when the view is shown in
     * layout preview.
     */
    private String mErrorCardHolderName;
    private String mErrorStreetAddress;
    private String mErrorCity;
    private String mErrorPostalCodeTooShort;
    private String mErrorPostalCodeInvalid;

    /**
     * Each constructor hands off to init, which inflates the layout and binds the fields; the
     * code-only constructor passes no attributes.
     */
    public BillingInfoEdit(Context context) {
        super(context);
        init(context, null);
    }

    public BillingInfoEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BillingInfoEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    public void clearFocus() {
        // The postal code field is told to drop focus, and super clears focus held by any other
        // field.
        editPostalCode.clearFocus();
        super.clearFocus();
    }

    /**
     * Keys of countries are country codes and values are display names, which is why the reverse
     * map is built from value to key. The spinner lists the names sorted alphabetically, not in
     * map order.
     */
    public void setCountries(HashMap<String, String> countries, String selectedCounryCode) {
        for(Map.Entry<String, String> entry : countries.entrySet()) {
            mRevereseCountryMappings.put(entry.getValue(), entry.getKey());
        }
        ArrayList<String> aCountries = new ArrayList<String>(countries.values());
        Collections.sort(aCountries);
        SpinnerFontChangerAdapter adapter = new SpinnerFontChangerAdapter(this.getContext(),
                R.layout.input_simple_spinner_item,
                aCountries);
        adapter.setDropDownViewResource(R.layout.input_dropdown_spinner_item);
        spnrCountry.setAdapter(adapter);

        // With no code given, the spinner keeps the default selection from its new adapter.
        if (selectedCounryCode == null) {
            return;
        }

        // If the code is not a key in countries, get returns null, indexOf returns -1, and that -1
        // goes to setSelection unchanged.
        int selPosition = aCountries.indexOf(countries.get(selectedCounryCode));
        spnrCountry.setSelection(selPosition);
    }

    public void setCardHolderValidationListener(FieldValidationListener mCardHolderValidationListener) {
        this.mCardHolderValidationListener = mCardHolderValidationListener;
    }

    public void setStreetAddressValidationListener(FieldValidationListener mStreetAddressValidationListener) {
        this.mStreetAddressValidationListener = mStreetAddressValidationListener;
    }

    public void setCityValidationListener(FieldValidationListener mCityValidationListener) {
        this.mCityValidationListener = mCityValidationListener;
    }

    public void setPostalCodeValidationListener(FieldValidationListener mPostalCodeValidationListener) {
        this.mPostalCodeValidationListener = mPostalCodeValidationListener;
    }

    public void setFieldLayoutListener(FieldLayoutListener layoutListener) {
        mLayoutListener = layoutListener;
    }

    public void setFieldChangedListener(FieldChangedListener fieldChangedListener) {
        mFieldChangedListener = fieldChangedListener;
    }

    /**
     * Each setText fires that field's TextWatcher, so the change listener and the silent
     * validation run once per field. The country spinner is left as it is.
     */
    public void clearValue() {
        editCardholderName.setText("");
        editStreetAddress.setText("");
        editCity.setText("");
        editPostalCode.setText("");
    }

    public String getCardholderNameValue() {
        return editCardholderName.getText().toString();
    }

    public String getStreetAddressValue() {
        return editStreetAddress.getText().toString();
    }

    public String getCityValue() {
        return editCity.getText().toString();
    }

    public String getPostalCodeValue() {
        return editPostalCode.getText().toString();
    }

    /**
     * Returns an empty string when the spinner has nothing selected, for example before
     * setCountries has given it an adapter.
     */
    public String getCountryCodeValue() {
        if (mRevereseCountryMappings != null && spnrCountry != null && spnrCountry.getSelectedItem() != null) {
            return mRevereseCountryMappings.get(spnrCountry.getSelectedItem().toString());
        }
        return "";
    }

    private void init(Context context, AttributeSet attrs) {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true makes the inflated views children of this layout, so
        // the findViewById calls below can find them.
        mInflater.inflate(R.layout.billing_info, this, true);

        // In the layout editor preview, app resources and listeners are skipped, so the fields
        // stay null and only the inflated layout is drawn.
        if(isInEditMode()) {
            return;
        }

        mErrorCardHolderName = MiscUtils.getApp(getContext()).getResourceManager().getResource(getContext(), R.string.mo_error_validation_cardholder_incomplete);
        // One replacements map is reused and each put overwrites FIELD_NAME, so the order matters.
        // The postal code hint must be in place before both postal code messages are built; the
        // invalid-format message relies on that last value.
        HashMap<String, Integer> replacements = new HashMap<String, Integer>();
        replacements.put("FIELD_NAME", R.string.mo_street_address_hint);
        mErrorStreetAddress = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormattedWithResources(getContext(), R.string.mo_error_validation_field_too_short, replacements);
        replacements.put("FIELD_NAME", R.string.mo_city_hint);
        mErrorCity = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormattedWithResources(getContext(), R.string.mo_error_validation_field_too_short, replacements);
        replacements.put("FIELD_NAME", R.string.mo_postal_code_hint);
        mErrorPostalCodeTooShort = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormattedWithResources(getContext(), R.string.mo_error_validation_field_too_short, replacements);
        mErrorPostalCodeInvalid = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormattedWithResources(getContext(), R.string.mo_error_validation_field_invalid, replacements);

        editCardholderName = (EditText) findViewById(R.id.editCardholderName);
        editStreetAddress = (EditText) findViewById(R.id.editStreetAddress);
        editCity = (EditText) findViewById(R.id.editCity);
        editPostalCode = (EditText) findViewById(R.id.editPostalCode);

        // onTextChanged notifies the change listener on every edit. afterTextChanged then checks
        // validity with showError false, so the listener learns whether the field is valid without
        // the error background or message appearing while the user types.
        editCardholderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mFieldChangedListener != null) {
                    mFieldChangedListener.onFieldChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mCardHolderValidationListener == null) {
                    return;
                }
                checkCardHolderValidation(false);
            }
        });
        // Gaining focus always clears the error look. Losing focus runs the full check with
        // showError true, so errors only appear once the user leaves the field.
        editCardholderName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearValidationError(editCardholderName, mCardHolderValidationListener);
                } else {
                    checkCardHolderValidation(true);
                }
            }
        });

        editStreetAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mFieldChangedListener != null) {
                    mFieldChangedListener.onFieldChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mStreetAddressValidationListener == null) {
                    return;
                }
                checkStreetAddressValidation(false);
            }
        });
        editStreetAddress.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearValidationError(editStreetAddress, mStreetAddressValidationListener);
                } else {
                    checkStreetAddressValidation(true);
                }
            }
        });

        editCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mFieldChangedListener != null) {
                    mFieldChangedListener.onFieldChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mCityValidationListener == null) {
                    return;
                }
                checkCityValidation(false);
            }
        });
        editCity.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearValidationError(editCity, mCityValidationListener);
                    // Scrolling is requested only when the flag is clear, so a focus change caused
                    // by the scroll itself does not request it again.
                    if (mLayoutListener != null && !mIgnoreScrolling) {
                        mIgnoreScrolling = true;
                        mLayoutListener.onFieldNeedsScrolling(v);
                    }
                } else {
                    // A focus loss that follows a scroll request is treated as part of that
                    // scroll, so no error is shown, and the flag is cleared for the next focus
                    // cycle.
                    if (!mIgnoreScrolling) {
                        checkCityValidation(true);
                    }
                    mIgnoreScrolling = false;
                }
            }
        });

        editPostalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mFieldChangedListener != null) {
                    mFieldChangedListener.onFieldChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mPostalCodeValidationListener == null) {
                    return;
                }
                checkPostalCodeValidation(false);
            }
        });
        editPostalCode.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearValidationError(editPostalCode, mPostalCodeValidationListener);
                    if (mLayoutListener != null && !mIgnoreScrolling) {
                        mIgnoreScrolling = true;
                        mLayoutListener.onFieldNeedsScrolling(v);
                    }
                } else {
                    if (!mIgnoreScrolling) {
                        checkPostalCodeValidation(true);
                    }
                    mIgnoreScrolling = false;
                }
            }
        });
        // Only the Done action is handled. Clearing focus triggers the postal code focus listener,
        // which runs its visible check unless the scroll flag is set, and then the soft keyboard
        // is hidden. Returning true stops the editor from doing its default action; any other
        // action returns false.
        editPostalCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editPostalCode.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editPostalCode.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        spnrCountry = (BaseSpinner) findViewById(R.id.spnrCountry);
    }

    /**
     * Checks all four text fields with short-circuit evaluation, so it stops at the first invalid
     * field. It does not depend on any listener being set and does not look at the country
     * selection.
     */
    public boolean isValid() {
        return (isCardHolderValid() && isStreetAddressValid() && isCityValid() && isPostalCodeValid());
    }

    private boolean isCardHolderValid() {
        // Trims the name and splits it on runs of whitespace, so at least two words are needed.
        // "Ann Lee" splits into 2 parts and is valid; "  Ann  " trims to "Ann", 1 part, invalid;
        // empty text splits to a single empty string, length 1, invalid.
        return editCardholderName.getText().toString().trim().split("\\s+").length >= 2;
    }

    /**
     * With no listener it does nothing, not even the background change. Otherwise it always
     * reports valid or invalid, and only when showError is true does it also set the background
     * and message. Validity is computed again for the second step, so the text is read twice.
     */
    private void checkCardHolderValidation(boolean showError) {
        if (mCardHolderValidationListener == null) {
            return;
        }
        if (isCardHolderValid()) {
            mCardHolderValidationListener.onFieldValid();
        } else {
            mCardHolderValidationListener.onFieldInvalid();
        }
        if (!showError) {
            return;
        }
        if (isCardHolderValid()) {
            clearValidationError(editCardholderName, mCardHolderValidationListener);
        } else {
            showValidationError(editCardholderName, mCardHolderValidationListener, mErrorCardHolderName);
        }
    }

    private boolean isStreetAddressValid() {
        // Counts raw characters, including spaces, so "  " with two spaces passes while a single
        // character fails. The city check below uses the same rule.
        return (editStreetAddress.getText().length() >= 2);
    }

    private void checkStreetAddressValidation(boolean showError) {
        if (mStreetAddressValidationListener == null) {
            return;
        }
        if (isStreetAddressValid()) {
            mStreetAddressValidationListener.onFieldValid();
        } else {
            mStreetAddressValidationListener.onFieldInvalid();
        }
        if (!showError) {
            return;
        }

        if (isStreetAddressValid()) {
            clearValidationError(editStreetAddress, mStreetAddressValidationListener);
        } else {
            showValidationError(editStreetAddress, mStreetAddressValidationListener, mErrorStreetAddress);
        }
    }

    private boolean isCityValid() {
        return (editCity.getText().length() >= 2);
    }

    private void checkCityValidation(boolean showError) {
        if (mCityValidationListener == null) {
            return;
        }
        if (isCityValid()) {
            mCityValidationListener.onFieldValid();
        } else {
            mCityValidationListener.onFieldInvalid();
        }
        if (!showError) {
            return;
        }

        if (isCityValid()) {
            clearValidationError(editCity, mCityValidationListener);
        } else {
            showValidationError(editCity, mCityValidationListener, mErrorCity);
        }
    }

    /**
     * Both the length rule and ValidationUtils.isPostalCode must hold. The length test runs first,
     * so the format check only sees text of two or more characters.
     */
    private boolean isPostalCodeValid() {
        return (editPostalCode.getText().length() >= 2 && ValidationUtils.isPostalCode(editPostalCode.getText().toString()));
    }

    private void checkPostalCodeValidation(boolean showError) {
        if (mPostalCodeValidationListener == null) {
            return;
        }
        if (isPostalCodeValid()) {
            mPostalCodeValidationListener.onFieldValid();
        } else {
            mPostalCodeValidationListener.onFieldInvalid();
        }
        if (!showError) {
            return;
        }

        // The message depends on why the code failed. "A" is shorter than 2 and gets the too-short
        // message; "12" is long enough, so if isPostalCode rejects it, the invalid-format message
        // is shown.
        if (isPostalCodeValid()) {
            clearValidationError(editPostalCode, mPostalCodeValidationListener);
        } else if (editPostalCode.getText().length() < 2) {
            showValidationError(editPostalCode, mPostalCodeValidationListener, mErrorPostalCodeTooShort);
        } else {
            showValidationError(editPostalCode, mPostalCodeValidationListener, mErrorPostalCodeInvalid);
        }
    }

    /**
     * Logs the message as a warning and switches to the error background even when no listener is
     * set; only the message callback needs the listener.
     */
    private void showValidationError(EditText editForInvalidContent, FieldValidationListener listener, String message) {
        Log.w("xx", "x " + message);
        LayoutUtils.setBackgroundResourceFixPadding(editForInvalidContent, R.drawable.input_field_errored_text_background);
        if (listener == null) {
            return;
        }
        listener.onShowValidationError(message);
    }

    /**
     * Restores the normal field background using the same padding-preserving helper, then tells
     * the listener, if there is one, to remove any shown message.
     */
    private void clearValidationError(EditText editToRestore, FieldValidationListener listener) {
        LayoutUtils.setBackgroundResourceFixPadding(editToRestore, R.drawable.input_field_background);
        if (listener == null) {
            return;
        }
        listener.onClearValidationError();
    }
}
