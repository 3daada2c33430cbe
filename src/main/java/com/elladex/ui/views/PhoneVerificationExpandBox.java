/*
 * Drives a two-step phone verification panel: step one takes a phone number, checks it locally and
 * passes it to the listener, and step two asks for the confirmation code sent to that number. The
 * caller moves the box to step two by calling onPhoneNumberValidated after its own check succeeds,
 * and reports server errors back through the two error methods. mCurrentStep decides what the send
 * button does and which field is shown, while mCurrentNumber carries the number from step one into
 * the step-two text and the code submission. Errors from either step appear in one FieldError and
 * recolour the phone field container.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.api.ConnectorError;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.listeners.PhoneVerificationListener;
import com.elladex.models.Country;
import com.elladex.models.ValidationRule;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneVerificationExpandBox extends RelativeLayout {

    private Context                             mContext;
    /**
     * Receives the number and code submissions; it must be set before the send button is tapped,
     * as the handlers call it without a null check.
     */
    private PhoneVerificationListener mListener;
    private LayoutInflater                      mInflater;
    private TextView                            mMainText;
    private SmartTextView                       mBackbtn;
    private SmartEditText                       codeValue;
    private SmartButton                         sendBtn;
    private FieldError mFieldError;
    /**
     * Formatted number captured when step one passes local validation; reused in the step-two
     * prompt and in OnCodeValidate.
     */
    private String                              mCurrentNumber;
    /**
     * Starts at Step1 in init and changes only through setCurrentStep.
     */
    private StepNumber                          mCurrentStep;
    private RelativeLayout                      mPhoneFieldContainer;
    private Animation                   mSlideInAnim;
    private Animation                   mSlideOutAnim;
    private PhoneNumberEdit                          phoneValue;
    private String                              mAmount;
    /**
     * Server error codes matched in OnPhoneNumberValidateError; the last two map to the same
     * message.
     */
    private final String ERROR_CODE_INVALID_NUMBER = "INVALID_PHONE_NUMBER";
    private final String ERROR_CODE_PHONE_EXISTS = "PHONE_ALREADY_EXISTS";
    private final String ERROR_CODE_PHONE_VALIDATED = "PHONE_ALREADY_VALIDATED";

    public enum StepNumber {
        Step1,
        Step2;
    };

    public PhoneVerificationExpandBox(final Context context) {
        super(context);
        init(context, null);
    }

    public PhoneVerificationExpandBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PhoneVerificationExpandBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Inflates the layout into this view, wires the fields and buttons, attaches the phone
     * validation rules and loads the animations; in the layout editor it stops right after
     * inflating, so every other field stays null there.
     */
    private void init(final Context context, AttributeSet attrs) {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.phone_verification_expand_box_layout, this, true);

        if (isInEditMode()) {
            return;
        }

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.phoneVerificationExpandBoxLayout);
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // To avoid clicking from under the pv box
            }
        });
        mMainText = (TextView) findViewById(R.id.phoneVerificationExpandBoxText);
        mBackbtn = (SmartTextView) findViewById(R.id.phoneVerificationBackBtn);
        // ORs in the underline flag so the back link keeps its other paint flags.
        mBackbtn.setPaintFlags(mBackbtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mBackbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going back shows the phone field again and drops any typed code.
                setCurrentStep(StepNumber.Step1);
            }
        });
        mFieldError                = (FieldError) findViewById(R.id.errPhone);
        mFieldError.hide();
        mCurrentStep               = StepNumber.Step1;
        mContext                   = context;
        mPhoneFieldContainer       = (RelativeLayout) findViewById(R.id.phoneEditContainer);
        phoneValue                       = (PhoneNumberEdit) findViewById(R.id.phoneEdit);
        codeValue                       = (SmartEditText) findViewById(R.id.codeValue);
        codeValue.setHint(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, R.string.mo_phone_verification_4_digit_code));
        phoneValue.requestFocus();
        // Only the valid, show-error and clear-error callbacks affect this box; the other
        // callbacks are left empty.
        phoneValue.setFieldValidationListener(new FieldValidationListener() {
            @Override
            public void onFieldValid() {
                clearError();
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> failedValidations) {

            }

            @Override
            public void onFieldInvalid() {

            }

            @Override
            public void onFieldResolved() {

            }

            @Override
            public void onShowValidationError(String errorMessage) {
                setErrorMessage(errorMessage);
            }

            @Override
            public void onClearValidationError() {
                clearError();
            }
        });
        phoneValue.setPlusMarkTextSize(R.dimen.phone_verification_edit_text_plus_text_size);
        phoneValue.setHasFrame(false);
        phoneValue.setShouldValidateAlways(false);

        // Three rules in the order empty, invalid number, land line, each paired with its own
        // message resource.
        final ValidationRule valRuleEmpty = new ValidationRule(ValidationRule.ValidationName.EMPTY, 0, 0, null,null, R.string.mo_error_validation_field_required,
                R.string.mo_error_validation_field_required, false);
        final ValidationRule valRuleNumber = new ValidationRule(ValidationRule.ValidationName.NUMBER_INVALID, 0, 0, null,null, R.string.mo_error_validation_field_invalid,
                R.string.mo_error_validation_field_invalid, false);
        final ValidationRule valRuleMobile = new ValidationRule(ValidationRule.ValidationName.LAND_LINE, 0, 0, null,null, R.string.mo_phone_verificaiton_number_not_mobile,
                R.string.mo_phone_verificaiton_number_not_mobile, false);
        ArrayList<ValidationRule> validationRulesNumber = new ArrayList<>();
        validationRulesNumber.add(valRuleEmpty);
        validationRulesNumber.add(valRuleNumber);
        validationRulesNumber.add(valRuleMobile);
        phoneValue.setValidationArray(context, validationRulesNumber);

        codeValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Entering the code field hides any error left from a failed submission.
                if(hasFocus) {
                    clearError();
                }
            }
        });
        sendBtn = (SmartButton) findViewById(R.id.btnSendPhone);
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus moves to the button and off both input fields before the step handler
                // runs, so neither field is focused while the submission is handled.
                sendBtn.requestFocus();
                phoneValue.clearFocus();
                codeValue.clearFocus();
                onSendBtnClick();
            }
        });

        removeBackgrounds();

        initAnimations();
    }

    /**
     * Makes the inner phone edit and the code field transparent so the container's background,
     * which setErrorMessage and clearError swap, shows through.
     */
    private void removeBackgrounds() {
        phoneValue.findViewById(R.id.editPhone).setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        codeValue.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
    }

    /**
     * Null or empty amounts are ignored and leave the text unchanged; a new amount updates the
     * text only while in Step1, otherwise it is stored and shown when setCurrentStep returns to
     * Step1.
     */
    public void setAmount(final String amount) {
        if (amount != null && !amount.isEmpty()) {
            mAmount = amount;
            if (mCurrentStep == StepNumber.Step1) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("AMOUNT", mAmount);
                String text = MiscUtils.getApp(mContext).getResourceManager().getResourceFormatted(mContext, R.string.mo_phone_verification_promo_explanation, params);
                mMainText.setText(text);
            }
        }
    }

    public void setCountries(final ArrayList<Country> countries, final String defCountry) {
        phoneValue.setCountries(countries, defCountry);
    }

    public void setListener(PhoneVerificationListener listener) {
        mListener = listener;
    }

    /**
     * Called by the owner once the number is accepted; it switches the box to code entry.
     */
    public void onPhoneNumberValidated() {
        setCurrentStep(StepNumber.Step2);
    }

    /**
     * INVALID_PHONE_NUMBER gets the invalid-number message, PHONE_ALREADY_VALIDATED or
     * PHONE_ALREADY_EXISTS get the already-validated message, and any other code leaves the
     * display unchanged.
     */
    public void OnPhoneNumberValidateError(final ConnectorError code) {
        if (code.getCode().equals(ERROR_CODE_INVALID_NUMBER)) {
            setErrorMessage(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, R.string.mo_phone_verificaiton_number_invalid));
        } else if (code.getCode().equals(ERROR_CODE_PHONE_VALIDATED) || code.getCode().equals(ERROR_CODE_PHONE_EXISTS)) {
            setErrorMessage(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, R.string.mo_phone_verification_number_already_validated));
        }
    }

    /**
     * The error's code is not examined; every failure shows the same message used for an empty
     * code in handleCode.
     */
    public void OnCodeValidateError(final ConnectorError code) {
        setErrorMessage(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, R.string.mo_phone_verification_empty_code));
    }

    /**
     * Slide-in makes the box visible when it starts and clears itself when done; slide-out keeps
     * its end state through fill-after and sets the box to GONE when it ends.
     */
    private void initAnimations(){
        mSlideInAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_and_expand_animation);
        mSlideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
            }
        });
        mSlideOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_and_collapse_animation);
        mSlideOutAnim.setFillAfter(true);
        mSlideOutAnim.setFillBefore(true);
        mSlideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the PHONE_NUMBER placeholder with the number captured in handlePhone.
     */
    private void setCodeText() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("PHONE_NUMBER", mCurrentNumber);
        String text = MiscUtils.getApp(mContext).getResourceManager().getResourceFormatted(mContext, R.string.mo_phone_verification_enter_confirmation, params);
        mMainText.setText(text);
    }

    /**
     * The error styling always goes on the phone container, including errors about the code in
     * step two.
     */
    private void setErrorMessage(String errorMessage) {
        mFieldError.show();
        mFieldError.setErrorMessage(errorMessage, true);
        mPhoneFieldContainer.setBackgroundResource(R.drawable.input_field_errored_text_background_no_corners);
    }

    /**
     * Reverses setErrorMessage by restoring the normal container background and hiding the error.
     */
    private void clearError(){
        mPhoneFieldContainer.setBackgroundResource(R.drawable.input_field_background_no_corners);
        mFieldError.hide();
    }

    /**
     * Step1 reapplies the promo text through setAmount, which works because mCurrentStep is
     * already Step1; if no amount was set, the step-two prompt stays in place. The back link is
     * made INVISIBLE, not GONE, so it keeps its layout space.
     */
    private void setCurrentStep(final StepNumber cur) {
        mCurrentStep = cur;
        switch (mCurrentStep) {
            case Step1:
                mBackbtn.setVisibility(View.INVISIBLE);
                setAmount(mAmount);
                clearError();
                codeValue.setText("");
                codeValue.setVisibility(View.GONE);
                phoneValue.setVisibility(View.VISIBLE);
                break;
            case Step2:
                mBackbtn.setVisibility(View.VISIBLE);
                setCodeText();
                codeValue.setVisibility(View.VISIBLE);
                phoneValue.setVisibility(View.GONE);
                // The phone edit's focus is cleared before the code field asks for focus.
                phoneValue.clearEditTextFocus();
                codeValue.requestFocus();
                break;
        }
        // Stops any animation still running on the box after the step switch.
        clearAnimation();
    }

    private void onSendBtnClick() {
        switch (mCurrentStep) {
            case Step1:
                handlePhone();
                break;
            case Step2:
                handleCode();
                break;
        }
    }

    /**
     * A valid number is only reported here; the box stays on step one until the owner calls
     * onPhoneNumberValidated. An invalid number makes the field show its validation error.
     */
    private void handlePhone() {
        if (phoneValue.isValid()) {
            mCurrentNumber = phoneValue.getFormattedNumber();
            mListener.OnPhoneValidate(mCurrentNumber);
        } else {
            phoneValue.checkValidation(true);
        }
    }

    /**
     * An empty code is rejected locally; otherwise the code goes to the listener together with the
     * number kept from step one.
     */
    private void handleCode() {
        final String code = codeValue.getText().toString();
        if (code.isEmpty()) {
            setErrorMessage(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, R.string.mo_phone_verification_empty_code));
        } else {
            codeValue.clearFocus();
            mListener.OnCodeValidate(mCurrentNumber, code);
        }
    }

    /**
     * Returns to step one, clears errors and the code, and resets the phone field to the current
     * user's country code from the data manager.
     */
    public void resetBox() {
        setCurrentStep(StepNumber.Step1);
        clearError();
        phoneValue.reset(MiscUtils.getApp(getContext()).getDataManager().getUser().getCountryCode());
        codeValue.setText("");
    }
}
