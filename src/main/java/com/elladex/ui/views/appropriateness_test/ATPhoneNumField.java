/*
 * Builds a phone-number question for the appropriateness test on a PhoneNumberEdit with a country
 * picker and built-in validation. After the base initField, a read-only field shows only the first
 * stored answer. Otherwise the layout is inflated and its views get ids from the view model. The
 * editor is filled with the country list, the SIM's country ISO code and any stored number. It is
 * given three validation rules, and only a number that passes them is sent to onValueChanged.
 * Errors from the editor's validator are shown in fieldErr, and isFieldValid hands the final check
 * to the editor.
 */
package com.elladex.ui.views.appropriateness_test;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.elladex.R;
import com.elladex.listeners.AppropriatenessTestFragmentListener;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.models.ValidationRule;
import com.elladex.models.atest.ATField;
import com.elladex.ui.views.PhoneNumberEdit;
import com.elladex.utils.MiscUtils;
import com.elladex.view_models.ATFieldViewModel;

import java.util.ArrayList;

public class ATPhoneNumField extends ATBasicField {

    private PhoneNumberEdit phoneValue;

    public ATPhoneNumField(Context context) {
        super(context);
    }

    @Override
    public void initField(AppropriatenessTestFragmentListener listener, ATFieldViewModel fieldViewModel) {
        super.initField(listener,  fieldViewModel);

        if(isNonEditable){
            // Uses the first stored answer only; an empty list shows an empty value.
            setNonEditableFiled(mViewModel.getUserAnswers().isEmpty() ? "" : mViewModel.getUserAnswers().get(0));
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.at_phone_number_field_layout, this, true);

        txtTitle  = findViewById(R.id.txtTitle);
        phoneValue = findViewById(R.id.phoneEdit);
        fieldErr = findViewById(R.id.fieldErr);

        // Ids come first because the layout rules in setLayoutViewIds refer to the view-model ids.
        setLayoutViewIds();
        setPhoneField();
    }

    @SuppressWarnings("ConstantConditions")
    private void setLayoutViewIds(){
        txtTitle.setId(mViewModel.getTitleId());
        phoneValue.setId(mViewModel.getFieldId());
        fieldErr.setId(mViewModel.getErrorViewId());

        fieldErr.resetBottomPadding();

        RelativeLayout.LayoutParams paramsPhone = (RelativeLayout.LayoutParams) phoneValue.getLayoutParams();
        paramsPhone.addRule(RelativeLayout.BELOW, mViewModel.getTitleId());
        phoneValue.setLayoutParams(paramsPhone);

        RelativeLayout.LayoutParams paramsFieldErr = (RelativeLayout.LayoutParams) fieldErr.getLayoutParams();
        // Unlike the title-anchored error in the other fields, the error label here lines up with
        // the phone editor's end and top.
        paramsFieldErr.addRule(RelativeLayout.ALIGN_END, mViewModel.getFieldId());
        paramsFieldErr.addRule(RelativeLayout.ALIGN_TOP, mViewModel.getFieldId());
        fieldErr.setLayoutParams(paramsFieldErr);
    }

    @SuppressWarnings("ConstantConditions")
    private void setPhoneField(){
        ATField fieldId = mViewModel.getQuestion().getQuestionId();
        txtTitle.setText(getTitleForField(fieldId));
        phoneValue.setTag(fieldId);

        TelephonyManager tMgr = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's country ISO code goes to setCountries together with the full country list from
        // the data manager.
        String countryIso = tMgr.getSimCountryIso();

        phoneValue.setCountries(MiscUtils.getApp(getContext()).getDataManager().getCountries(), countryIso);
        phoneValue.setPlusMarkTextSize(R.dimen.phone_auth_edit_text_plus_text_size);
        phoneValue.setHasFrame(true);
        // The editor is told to validate on every change, so the listener below receives results
        // while the user types.
        phoneValue.setShouldValidateAlways(true);

        // Only the first stored answer is used to prefill the number.
        if(!mViewModel.getUserAnswers().isEmpty()) {
            String phoneNumber = mViewModel.getUserAnswers().get(0);
            phoneValue.setPhoneNumber(phoneNumber);
        }

        // Three rules are set, in this order: a required check, a minimum length of 6, and a
        // number-validity check. Each rule uses the same string resource for both of its messages.
        ValidationRule required = new ValidationRule(ValidationRule.ValidationName.EMPTY, 0, 0.0, null, null, R.string.mo_error_validation_field_required, R.string.mo_error_validation_field_required, false);
        ValidationRule minSize = new ValidationRule(ValidationRule.ValidationName.LENGTH, 6, 6.0, null, null, R.string.mo_error_validation_field_too_short, R.string.mo_error_validation_field_too_short, false);
        ValidationRule numberInvalid = new ValidationRule(ValidationRule.ValidationName.NUMBER_INVALID, 0, 0.0,null, null, R.string.mo_error_validation_field_invalid, R.string.mo_error_validation_field_invalid, false);

        ArrayList<ValidationRule> validationRules = new ArrayList<>();
        validationRules.add(required);
        validationRules.add(minSize);
        validationRules.add(numberInvalid);

        phoneValue.setValidationArray(getContext(), validationRules);

        phoneValue.setFieldValidationListener(new FieldValidationListener() {

            @Override
            public void onFieldValid() {
                // Only a number that passes validation is reported, in the editor's formatted
                // form.
                onValueChanged(phoneValue.getFormattedNumber());
            }

            @Override
            public void onFieldInvalid() {
            }

            @Override
            public void onFieldResolved() {

            }

            @Override
            public void onShowValidationError(String errorMessage) {
                // The message text comes from the editor's validator, not from the resource
                // manager as in the other fields.
                fieldErr.setErrorMessage(errorMessage,true);
                fieldErr.show();
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> ruleList) {
            }
            @Override
            public void onClearValidationError() {
                fieldErr.hide();
            }
        });
    }

    @Override
    public boolean isFieldValid() {

        if(isNonEditable)
            return true;

        // Read-only fields pass without checks; otherwise the result is the editor's own rule
        // check.
        return phoneValue.isValid(true);
    }

}
