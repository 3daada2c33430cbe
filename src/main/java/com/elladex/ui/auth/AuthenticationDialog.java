/*
 * Runs one dialog for both sign-in and sign-up, with the mode fixed by AuthenticationType.
 * onCreate binds the views, initWidgets wires the field validation listeners, keyboard and click
 * actions and the agreement links, and setContent shows and configures only the fields of the
 * current mode. Every field validation callback recomputes the shared mFormValid flag. doAction
 * forces validation and, when the form is valid, either logs in or, for sign-up, asks the server
 * whether the email is already registered. Server results come back through onConnectorCallDone,
 * which chains into login, lead conversion or registration, and closes the dialog on an
 * initial-app-data or financial-lookups response.
 */
package com.elladex.ui.auth;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.elladex.R;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.EmailRegistrationInfoResponseData;
import com.elladex.api.responses.FinancialInfoLookupsResponseData;
import com.elladex.api.responses.InitialAppResponseData;
import com.elladex.api.responses.LoginResponseData;
import com.elladex.api.responses.RegisterResponseData;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.listeners.LoginDialogListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.models.MarketingInfo;
import com.elladex.models.ValidationRule;
import com.elladex.models.enums.FormType;
import com.elladex.models.enums.RegistrationSource;
import com.elladex.models.enums.RegistrationType;
import com.elladex.models.enums.UserStatus;
import com.elladex.ui.base.BaseDialog;
import com.elladex.ui.views.AnimatedCircleCheckMarkView;
import com.elladex.ui.views.PhoneNumberEditWithUnderline;
import com.elladex.ui.views.SmartCustomValidationEditText;
import com.elladex.ui.views.SmartEmailEditText;
import com.elladex.ui.views.SmartPasswordEditText;
import com.elladex.ui.views.SmartTextView;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ResourceUtils;
import com.uxcam.UXCam;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;

/**
 * Implements ConnectorCallListener because every app-manager request below passes this dialog as
 * the callback, so all server results and errors arrive in onConnectorCallDone.
 */
public class AuthenticationDialog extends BaseDialog implements ConnectorCallListener {

    private Button btnLogin;
    private LoginDialogListener mDialogListener;
    private TextInputLayout emailInputLayout;
    private TextInputLayout passwordInputLayout;
    private TextView txtAuthSwitchLink;
    private TextView txtSignupAgreement;
    private SmartEmailEditText editEmail;
    private SmartPasswordEditText editPassword;
    /**
     * Set in the constructor and again in setContent; it decides which fields are shown and
     * validated and which request doAction sends.
     */
    private AuthenticationType mAuthenticationType;
    private Button btnCloseDialog;
    private TextView txtTitle;
    private TextView txtSubtitle;
    private TextView txtForgotPassword;
    private LinearLayout regulationContainer;
    private TextInputLayout tilFirstName;
    private SmartCustomValidationEditText etFirstName;
    private TextInputLayout tilLastName;
    private SmartCustomValidationEditText etLastName;
    private PhoneNumberEditWithUnderline phoneValue;
    private ViewGroup vgPhoneContainer;
    private SmartTextView errPhone;
    private ViewGroup vgPromoCodeContainer;
    private ViewGroup vgLegacyContainer;
    private TextView txtPromoCodeHint;
    private ViewGroup vgPromoCodeValid;
    private TextView txtPromoCodeValid;
    private AnimatedCircleCheckMarkView mAnimatedCircleCheckMarkView;
    private ConstraintLayout vgContent;
    private TextView txtRegulation;
    /**
     * Cached result of checkFormValidation, refreshed by every field listener callback; doAction
     * reads it only after checkInputErrors has forced each relevant field to validate.
     */
    private boolean mFormValid;
    /**
     * Passed as both numeric bounds of the phone LENGTH rule in setupPhoneNumberValidation.
     */
    private final int MIN_PHONE_FIELD_LENGTH = 6;

    /**
     * Only stores its arguments; no view is looked up until onCreate.
     */
    public AuthenticationDialog(final Context context, final AuthenticationType authenticationType, final LoginDialogListener listener) {
        super(context, R.style.MyAppThemeModified_Dialog);
        this.mContext = context;
        this.mDialogListener = listener;
        this.mAuthenticationType = authenticationType;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so the base class's onCreate already sees
        // this content view.
        setContentView(R.layout.login_dialog_new);
        super.onCreate(savedInstanceState);

        this.txtTitle = findViewById(R.id.txtTitle);
        this.txtSubtitle = findViewById(R.id.txtSubtitle);
        this.emailInputLayout = findViewById(R.id.emailInputLayout);
        this.editEmail = findViewById(R.id.editEmail);
        this.passwordInputLayout = findViewById(R.id.passwordInputLayout);
        this.editPassword = findViewById(R.id.editPassword);
        this.tilFirstName = findViewById(R.id.tilFirstName);
        this.etFirstName = findViewById(R.id.etFirstName);
        this.tilLastName = findViewById(R.id.tilLastName);
        this.etLastName = findViewById(R.id.etLastName);
        this.vgPhoneContainer = findViewById(R.id.vgPhoneContainer);
        this.phoneValue = findViewById(R.id.phoneEdit);
        this.errPhone = findViewById(R.id.errPhone);
        btnLogin = findViewById(R.id.btnLogin);
        this.txtForgotPassword = findViewById(R.id.txtForgotPassword);
        this.btnCloseDialog = findViewById(R.id.btnCloseDialog);
        this.vgContent = findViewById(R.id.vgContent);
        this.txtSignupAgreement = findViewById(R.id.txtSignupAgreement);
        this.vgPromoCodeContainer = findViewById(R.id.fl_promocode_frame);
        this.vgLegacyContainer = findViewById(R.id.vgLegacyContainer);

        this.txtAuthSwitchLink = findViewById(R.id.txtAuthSwitchLink);
        this.txtPromoCodeHint = findViewById(R.id.tv_promocode_hint);
        // ORs in the underline flag so the hint keeps the paint flags it already has.
        this.txtPromoCodeHint.setPaintFlags(txtPromoCodeHint.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.txtPromoCodeHint.setOnClickListener(view -> showEnterPromoCodeDialog());
        this.txtPromoCodeValid = findViewById(R.id.tv_valid_promocode);
        this.vgPromoCodeValid = findViewById(R.id.fl_promocode_valid_frame);
        this.mAnimatedCircleCheckMarkView = findViewById(R.id.accmv_animated_check_mark);
        this.txtRegulation = (TextView) findViewById(R.id.txtRegulation);
        boolean isPromoCodeEnabled = getFeaturesManager().getPromoCode(mContext);
        // The promo code frame appears only in sign-up mode and only when the promo code feature
        // is on.
        vgPromoCodeContainer.setVisibility(mAuthenticationType == AuthenticationType.Register && isPromoCodeEnabled ? View.VISIBLE : View.GONE);

        this.regulationContainer = (LinearLayout) findViewById(R.id.regulationContainer);

        // initWidgets runs before setContent, and setContent's texts, such as the IME label,
        // override the ones set there; checkFormValidation then seeds mFormValid from the starting
        // field contents, such as a prefilled login email.
        initWidgets();
        setContent(mAuthenticationType);
        checkFormValidation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Text fields are occluded in the UXCam recording while the dialog is started; onStop
        // turns this off before calling super.
        UXCam.occludeAllTextFields(true);
    }

    @Override
    protected void onStop() {
        UXCam.occludeAllTextFields(false);
        super.onStop();
    }

    /**
     * Hides the loading panel and shows the message under the email field, the same place server
     * errors appear.
     */
    public void setError(final String error) {
        setLoadingPanelVisibility(false);
        emailInputLayout.setError(error);
    }

    @Override
    public void onConnectorCallDone(final ConnectorResponse connectorResponse) {
        // On any server error, the loading panel is hidden first. An error that has a code goes
        // through translateError before its message is read and shown under the email field.
        if (connectorResponse.getError() != null) {
            setLoadingPanelVisibility(false);
            if (connectorResponse.getError().getCode() != null) {
                getResourceManager().translateError(connectorResponse.getError());
            }
            emailInputLayout.setError(connectorResponse.getError().getMessage());
        } else {
            // Routes a successful response by qualifier. A qualifier not listed here changes
            // nothing, and the loading panel stays visible.
            switch (connectorResponse.getQualifier()) {
                case InitialAppDataResponse:
                    this.handleInitialAppData((InitialAppResponseData) connectorResponse.getData());
                    break;
                case LoginResponse:
                    this.handleLogin((LoginResponseData) connectorResponse.getData());
                    break;
                case RegisterUserResponse:
                    this.handleRegister((RegisterResponseData) connectorResponse.getData());
                    break;
                case FinancialInfoLookupsResponse:
                    this.handleFinancialLookups((FinancialInfoLookupsResponseData) connectorResponse.getData());
                    break;
                // Result of the sign-up email check. A registered Lead is converted with
                // LeadCredentials, a registered user of any other status is logged in, and an
                // unregistered email leads to doRegister.
                case IsEmailRegisteredResponse:
                    EmailRegistrationInfoResponseData response = (EmailRegistrationInfoResponseData) connectorResponse.getData();
                    if (response.getIsRegistered()) {
                        if (response.getUserStatus() == UserStatus.Lead) {
                            doConvertLeadToReal(RegistrationType.LeadCredentials);
                        } else {
                            doLogin(false);
                        }
                    } else {
                        doRegister();
                    }
                    break;
            }
        }
    }

    /**
     * Adapter that lets the Kotlin-style listener lambdas below recompute validity and return the
     * Unit they require.
     */
    private Unit checkValidation() {
        checkFormValidation();
        return Unit.INSTANCE;
    }

    private void initWidgets() {
        // Takes six lambdas. The one receiving error text shows it on the email layout, the next
        // clears it, and the rest recompute mFormValid.
        this.editEmail.setFieldValidationListener(
                () -> checkValidation(),
                error -> {
                    this.emailInputLayout.setError(error);
                    return Unit.INSTANCE;
                },
                () -> {
                    this.emailInputLayout.setError(null);
                    return Unit.INSTANCE;
                },
                () -> checkValidation(),
                () -> checkValidation(),
                fields -> {
                    checkFormValidation();
                    return Unit.INSTANCE;
                }
        );

        // The password field uses the Java FieldValidationListener. All four state callbacks
        // recompute validity, and error text goes to passwordInputLayout.
        this.editPassword.setFieldValidationListener(new FieldValidationListener() {

            @Override
            public void onFieldValid() {
                checkFormValidation();
            }

            @Override
            public void onFieldInvalid() {
                checkFormValidation();
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> ruleList) {
                checkFormValidation();
            }

            @Override
            public void onFieldResolved() {
                checkFormValidation();
            }

            @Override
            public void onShowValidationError(String text) {
                passwordInputLayout.setError(text);
            }

            @Override
            public void onClearValidationError() {
                passwordInputLayout.setError(null);
            }
        });

        // Wired like the email field, with errors shown on tilFirstName.
        this.etFirstName.setFieldValidationListener(
                () -> checkValidation(),
                error -> {
                    this.tilFirstName.setError(error);
                    return Unit.INSTANCE;
                },
                () -> {
                    this.tilFirstName.setError(null);
                    return Unit.INSTANCE;
                },
                () -> checkValidation(),
                () -> checkValidation(),
                fields -> {
                    checkFormValidation();
                    return Unit.INSTANCE;
                }
        );

        // Wired like the email field, with errors shown on tilLastName.
        this.etLastName.setFieldValidationListener(
                () -> checkValidation(),
                error -> {
                    this.tilLastName.setError(error);
                    return Unit.INSTANCE;
                },
                () -> {
                    this.tilLastName.setError(null);
                    return Unit.INSTANCE;
                },
                () -> checkValidation(),
                () -> checkValidation(),
                fields -> {
                    checkFormValidation();
                    return Unit.INSTANCE;
                }
        );

        // Uses the login label as a default; setContent later replaces it with the current mode's
        // action title.
        this.editPassword.setImeActionLabel(getResourceManager().getResource(mContext, R.string.mo_login), EditorInfo.IME_ACTION_DONE);
        // GO or DONE from the keyboard triggers the same submit path as the button, and returning
        // true consumes the action; any other action is left to the system.
        this.editPassword.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                doAction();
                return true;
            }

            return false;
        });

        this.btnLogin.setOnClickListener(v -> doAction());

        // Hands the current email text to the listener so the reset flow can start from it.
        this.txtForgotPassword.setOnClickListener(v -> this.mDialogListener.onForgotPasswordClicked(editEmail.getText().toString()));

        // The listener is notified before the dialog is dismissed.
        this.btnCloseDialog.setOnClickListener(v -> {
            mDialogListener.onDialogDismissed(this);
            dismiss();
        });

        // These three labels are both the values of the TERMS, RISK and PRIVACY placeholders and
        // the texts later matched to pick each link's URL.
        String strTerms = getResourceManager().getResource(mContext, R.string.mo_terms_and_conditions), strRisk = getResourceManager().getResource(mContext, R.string.mo_risk_disclosure), strPrivacy = getResourceManager().getResource(mContext, R.string.mo_privacy_policy);

        HashMap<String, String> hmapToken = new HashMap<>();
        hmapToken.put("TERMS", strTerms);
        hmapToken.put("RISK", strRisk);
        hmapToken.put("PRIVACY", strPrivacy);

        int regulationResourceId;
        // A regulation value of 1 or 2 selects its own agreement text, and any other value uses
        // the default. Value 1 in sign-up mode also removes the regulation container's bottom
        // padding.
        switch (getDataManager().getClientRegulation()) {
            case 1:
                regulationResourceId = R.string.mo_signup_agreement_regulation_1;
                if (mAuthenticationType == AuthenticationType.Register) {
                    regulationContainer.setPadding(regulationContainer.getPaddingLeft(), regulationContainer.getPaddingTop(), regulationContainer.getPaddingRight(), 0);
                }
                break;
            case 2:
                regulationResourceId = R.string.mo_signup_agreement_regulation_2;
                break;
            default:
                regulationResourceId = R.string.mo_signup_agreement;
        }

        // Fills the placeholders, then wraps each of the three labels in underline markup, so
        // after HTML parsing each label becomes an UnderlineSpan that is turned into a link below.
        String strSignupAgreement = ResourceUtils.surrondTermsWithUnderline(
                getResourceManager().getResourceFormatted(
                        mContext,
                        regulationResourceId,
                        hmapToken),
                strTerms, strRisk, strPrivacy);

        SpannableString ss = new SpannableString(Html.fromHtml(strSignupAgreement));
        UnderlineSpan[] underSpans = ss.getSpans(0, ss.length(), UnderlineSpan.class);

        // The color is captured once so every link is drawn in the agreement's own text color.
        final int color = this.txtSignupAgreement.getCurrentTextColor();

        // Each underlined range gets a URL by its text: the risk label maps to the risk URL, the
        // privacy label to the privacy URL, and anything else to the terms URL. If two labels were
        // equal strings, the risk branch would be checked first.
        for (final UnderlineSpan s : underSpans) {
            final int spanStart = ss.getSpanStart(s);
            final int spanEnd = ss.getSpanEnd(s);
            final String content = ss.subSequence(spanStart, spanEnd).toString();
            int resOpenUrl;
            if (content.equals(strRisk)) {
                resOpenUrl = R.string.mo_url_risk;
            } else if (content.equals(strPrivacy)) {
                resOpenUrl = R.string.mo_url_privacy;
            } else {
                resOpenUrl = R.string.mo_url_terms;
            }

            // Overriding updateDrawState replaces ClickableSpan's default link styling with only
            // the captured color; the visible underline comes from the existing UnderlineSpan.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Opens the URL with the clicked label as its title.
                    getDialogManager().showOpenUrl(mContext, content, getResourceManager().getResource(mContext, resOpenUrl));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                }
            };

            // EXCLUSIVE_EXCLUSIVE keeps the link from growing if text is inserted at its edges.
            ss.setSpan(clickableSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        txtSignupAgreement.setText(ss);
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        txtSignupAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        // The dialog does not switch mode in place: it dismisses itself and asks the listener to
        // open the opposite mode.
        txtAuthSwitchLink.setOnClickListener(view -> {
            dismiss();
            mDialogListener.onSwitchAuthenticationType(mAuthenticationType == AuthenticationType.Register ? AuthenticationType.Login : AuthenticationType.Register);
        });
    }

    /**
     * Applies one mode to the whole form: titles, visible fields, name validation, switch-link
     * text, phone setup and the analytics screen.
     */
    private void setContent(AuthenticationType authenticationType) {
        this.mAuthenticationType = authenticationType;

        // In login mode the stored login email is prefilled, and a feature flag decides whether
        // that field validates at all.
        if (mAuthenticationType == AuthenticationType.Login) {
            this.editEmail.setText(getStateManager().getLoginEmail(mContext));
            this.editEmail.setShouldValidate(getFeaturesManager().getLoginEmailValidation(mContext));
        }

        final boolean isAuthRegulated = getFeaturesManager().getAuthRegulated(mContext);

        // The regulator row is shown only when auth is not regulated and a regulator name exists;
        // otherwise its visibility is left as the layout sets it.
        if (!isAuthRegulated && !MiscUtils.getApp(mContext).getSettingsUtils().getRegulatorName().isEmpty()) {
            regulationContainer.setVisibility(View.VISIBLE);
            txtRegulation.setText(MiscUtils.getApp(mContext).getSettingsUtils().getRegulatorName());
        }


        //setTitles
        final int loginVisibility = authenticationType == AuthenticationType.Login ? View.VISIBLE : View.GONE;
        final int signupVisibility = authenticationType == AuthenticationType.Register ? View.VISIBLE : View.GONE;
        final int titleId = authenticationType == AuthenticationType.Login ? R.string.mo_login_title : R.string.mo_register_title;
        final int subtitleId = authenticationType == AuthenticationType.Login ? R.string.mo_login_subtitle : R.string.mo_register_subtitle;

        // The subtitle is uppercased and visible only in sign-up mode.
        txtTitle.setText(getResourceManager().getResource(mContext, titleId) + " ");
        txtSubtitle.setText(getResourceManager().getResource(mContext, subtitleId).toUpperCase());
        txtSubtitle.setVisibility(signupVisibility);
        int loginButtonTextId = authenticationType == AuthenticationType.Login ? R.string.mo_login : R.string.mo_sign_up;
        final String strActionTitle = getResourceManager().getResource(mContext, loginButtonTextId);
        btnLogin.setText(strActionTitle);
        // Keeps the keyboard action label equal to the button text.
        editPassword.setImeActionLabel(strActionTitle, EditorInfo.IME_ACTION_DONE);

        //name and last name setup
        tilFirstName.setVisibility(signupVisibility);
        tilLastName.setVisibility(signupVisibility);

        // Both name fields share one validity predicate and differ only in the field name placed
        // into the too-short message.
        etFirstName.setValidationPredicate(SmartCustomValidationEditText.getValidName());
        etLastName.setValidationPredicate(SmartCustomValidationEditText.getValidName());

        final HashMap<String, Integer> fieldTooShortHash = new HashMap<>();

        // FirstName Error setup
        fieldTooShortHash.put(
                "FIELD_NAME",
                R.string.mo_first_name);
        final String firstNameError = getResourceManager()
                .getResourceFormattedWithResources(
                        getContext(),
                        R.string.mo_error_validation_field_too_short,
                        fieldTooShortHash);
        etFirstName.setValidationErrorText(firstNameError);

        // LastName Error setup
        fieldTooShortHash.clear();
        fieldTooShortHash.put(
                "FIELD_NAME",
                R.string.mo_last_name);
        final String lastNameError = getResourceManager()
                .getResourceFormattedWithResources(
                        getContext(),
                        R.string.mo_error_validation_field_too_short,
                        fieldTooShortHash);
        etLastName.setValidationErrorText(lastNameError);

        this.txtForgotPassword.setVisibility(loginVisibility);
        this.txtSignupAgreement.setVisibility(signupVisibility);

        final int switchAuthenticationTextResId = authenticationType == AuthenticationType.Register ? R.string.mo_login : R.string.mo_sign_up;
        final String strSwitchAuthenticationText = this.getResourceManager().getResource(mContext, switchAuthenticationTextResId);
        // Builds text such as the already-a-member prompt followed by the login label. Only the
        // action word is colored, located by indexOf, which finds its first occurrence; if the
        // prompt already contained that word, the color would land on the earlier copy.
        final String strSwitchAuthenticationSubtitle = this.getResourceManager().getResource(mContext, authenticationType == AuthenticationType.Register ? R.string.mo_already_a_member : R.string.mo_not_a_member) + " " + strSwitchAuthenticationText;

        SpannableString spannableString = new SpannableString(strSwitchAuthenticationSubtitle);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.brand_color)),
                strSwitchAuthenticationSubtitle.indexOf(strSwitchAuthenticationText),
                strSwitchAuthenticationSubtitle.indexOf(strSwitchAuthenticationText) + strSwitchAuthenticationText.length(),
                0);

        txtAuthSwitchLink.setText(spannableString);

        // The phone row is shown only for sign-up with the phone feature on. Phone rules are still
        // set up whenever the feature is on, but checkFormValidation consults the phone only in
        // sign-up mode.
        int isPhone = mAuthenticationType == AuthenticationType.Register && getFeaturesManager().getSignupUsingPhone(mContext) ? View.VISIBLE : View.GONE;
        vgPhoneContainer.setVisibility(isPhone);
        if (getFeaturesManager().getSignupUsingPhone(mContext)) {
            setupPhoneNumberValidation();
        }

        // Records a view of the login or register screen to match the mode.
        AnalyticsManager.TrackedScreen screenToTrack = mAuthenticationType == AuthenticationType.Login ? AnalyticsManager.TrackedScreen.Login : AnalyticsManager.TrackedScreen.Register;
        getAnalyticsManager().trackView(screenToTrack);
    }

    private void setupPhoneNumberValidation() {
        // The SIM's country ISO code is passed with the country list so the phone field can
        // preselect a country.
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = manager.getSimCountryIso();
        phoneValue.setCountries(getDataManager().getCountries(), countryIso);
        phoneValue.setPlusMarkTextSize(R.dimen.phone_auth_edit_text_plus_text_size);
        phoneValue.setShouldValidateAlways(true);

        // Three rules are applied to the phone in list order: required, length using
        // MIN_PHONE_FIELD_LENGTH, and number validity, each with its own error string.
        ValidationRule emptyValidationRule = new ValidationRule(
                ValidationRule.ValidationName.EMPTY,
                0, 0, null, null,
                R.string.mo_error_validation_field_required, R.string.mo_error_validation_field_required, false);

        ValidationRule lengthValidationRule = new ValidationRule(
                ValidationRule.ValidationName.LENGTH,
                MIN_PHONE_FIELD_LENGTH, MIN_PHONE_FIELD_LENGTH, null, null,
                R.string.mo_error_validation_field_too_short, R.string.mo_error_validation_field_too_short, false);

        ValidationRule numberValidationRule = new ValidationRule(
                ValidationRule.ValidationName.NUMBER_INVALID,
                0, 0, null, null,
                R.string.mo_error_validation_field_invalid, R.string.mo_error_validation_field_invalid, false);

        ArrayList<ValidationRule> phoneNumberValidationList = new ArrayList<>();
        phoneNumberValidationList.add(emptyValidationRule);
        phoneNumberValidationList.add(lengthValidationRule);
        phoneNumberValidationList.add(numberValidationRule);

        phoneValue.setValidationArray(getContext(), phoneNumberValidationList);

        // Valid and invalid states recompute mFormValid. Showing an error also makes errPhone
        // visible and recomputes, while clearing only hides errPhone.
        phoneValue.setFieldValidationListener(new FieldValidationListener() {
            @Override
            public void onFieldValid() {
                checkFormValidation();
            }

            @Override
            public void onFieldInvalid() {
                checkFormValidation();
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> ruleList) {

            }

            @Override
            public void onFieldResolved() {

            }

            @Override
            public void onShowValidationError(String errorText) {
                errPhone.setText(errorText);
                errPhone.setVisibility(View.VISIBLE);
                checkFormValidation();
            }

            @Override
            public void onClearValidationError() {
                errPhone.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Switches this window to the inverted horizontal animation before the listener opens the
     * promo dialog; onPositiveResult switches it back.
     */
    private void showEnterPromoCodeDialog() {
        getWindow().getAttributes().windowAnimations = R.style.dialogAnimationInversionHorizontal;
        mDialogListener.onEnterPromoCodeClicked();
    }

    /**
     * Called with an accepted promo code. The hint is replaced by the code with an animated check
     * mark, and this text is what doRegister later sends as the promo code.
     */
    public void onPositiveResult(String text) {
        txtPromoCodeHint.setVisibility(View.GONE);
        vgPromoCodeValid.setVisibility(View.VISIBLE);
        txtPromoCodeValid.setText(text);
        mAnimatedCircleCheckMarkView.startAnimator(true);

        getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    /**
     * Submit path: hide the keyboard, clear focus from every field, force validation, and stop
     * while the form is invalid. Otherwise old errors are cleared, login mode logs in, and sign-up
     * mode first checks whether the email is registered.
     */
    private void doAction() {
        LayoutUtils.hideSoftKeyboard(mContext, emailInputLayout);
        this.editEmail.clearFocus();
        this.editPassword.clearFocus();
        if (phoneValue != null) {
            this.phoneValue.clearFocus();
        }
        this.etFirstName.clearFocus();
        this.etLastName.clearFocus();
        checkInputErrors();
        if (!mFormValid) {
            return;
        }
        clearAllErrors();
        if (mAuthenticationType == AuthenticationType.Login) {
            doLogin(false);
        } else {
            doGetEmailRegistrationInfo();
        }
    }

    /**
     * Forces every shown field to validate so untouched fields also report errors and update
     * mFormValid; the phone and name fields count only in sign-up mode.
     */
    private void checkInputErrors() {
        this.editEmail.checkValidation();
        this.editPassword.checkValidation();
        if (mAuthenticationType == AuthenticationType.Register) {
            if (phoneValue != null) {
                this.phoneValue.checkValidation(true);
            }

            this.etFirstName.checkValidation();
            this.etLastName.checkValidation();
        }
    }

    /**
     * isRegistered is false from the login button and the email check, and true after a successful
     * registration.
     */
    private void doLogin(boolean isRegistered) {
        final String strEmail = editEmail.getText().toString();
        final String strPassword = editPassword.getText().toString();
        this.setLoadingPanelVisibility(true);
        getAppManager().login(mContext, strEmail, strPassword, isRegistered, false, this);
    }

    /**
     * The first and last names are trimmed, but the email and password are sent as typed. With the
     * phone feature on, the extended call also sends the formatted phone and the promo text.
     */
    private void doRegister() {
        final String strEmail = editEmail.getText().toString();
        final String strPassword = editPassword.getText().toString();
        final String strFirstName = etFirstName.getText().toString().trim();
        final String strLastName = etLastName.getText().toString().trim();
        this.setLoadingPanelVisibility(true);
        if (getFeaturesManager().getSignupUsingPhone(mContext)) {
            String phoneNumber = phoneValue.getFormattedNumber();
            String promoCode = txtPromoCodeValid.getText().toString();
            getAppManager().registerExtended(getContext(), strEmail, strPassword, strFirstName, strLastName, phoneNumber, promoCode, this);
        } else {
            getAppManager().register(getContext(), strEmail, strPassword, strFirstName, strLastName, this);
        }

    }

    /**
     * Called only from doAction in sign-up mode, so isLogin is false here and the form type is
     * ShortPhone exactly when the phone feature is on.
     */
    private void doGetEmailRegistrationInfo() {
        final String strEmail = editEmail.getText().toString();
        this.setLoadingPanelVisibility(true);
        boolean isLogin = mAuthenticationType == AuthenticationType.Login;
        FormType formType = getFeaturesManager().getSignupUsingPhone(mContext) && !isLogin ? FormType.ShortPhone : FormType.Short;
        MarketingInfo marketingInfo = new MarketingInfo(formType, RegistrationSource.Mobile);
        getAppManager().getEmailRegistrationInfo(getContext(), strEmail, marketingInfo, true, this);
    }

    /**
     * Sends the formatted phone number even when the phone row is hidden, together with the
     * device's stored Android id.
     */
    private void doConvertLeadToReal(RegistrationType registrationType) {
        getAppManager().convertToReal(mContext,
                registrationType,
                editEmail.getText().toString(),
                editPassword.getText().toString(),
                phoneValue.getFormattedNumber(),
                getStateManager().getAndroidId(), this);
    }

    /**
     * A successful registration is followed by login with isRegistered set to true; the dialog
     * closes only when a later initial-app-data or financial-lookups response reaches
     * onConnectorCallDone.
     */
    private void handleRegister(final RegisterResponseData responseData) {
        doLogin(true);
    }

    private void handleInitialAppData(final InitialAppResponseData responseData) {
        this.endDialog();
    }

    private void handleFinancialLookups(final FinancialInfoLookupsResponseData responseData) {
        this.endDialog();
    }

    /**
     * Dismisses before reporting success, so the listener runs after the dialog is closed.
     */
    private void endDialog() {
        dismiss();
        mDialogListener.onLoginSuccess();
    }

    /**
     * Login needs a valid email and password; sign-up also needs both names and a valid phone. For
     * example, in sign-up mode with a valid email and password but an invalid last name, the
     * result is false. A null phone field counts as valid.
     */
    private void checkFormValidation() {
        mFormValid = editEmail.isValid() && editPassword.isValid();
        if (mAuthenticationType.equals(AuthenticationType.Register)) {
            mFormValid = mFormValid
                    && etFirstName.isValid()
                    && etLastName.isValid()
                    && (phoneValue == null || phoneValue.isValid());
        }
    }

    /**
     * Clears every field error before a request so only the next server error is shown.
     */
    private void clearAllErrors() {
        this.emailInputLayout.setError(null);
        this.passwordInputLayout.setError(null);
        if (errPhone != null) {
            this.errPhone.setVisibility(View.GONE);
        }
        this.tilFirstName.setError(null);
        this.tilLastName.setError(null);
    }

    private void handleLogin(final LoginResponseData responseData) {
    }

    /**
     * The switch link flips between these two values.
     */
    public enum AuthenticationType {
        Login,
        Register
    }

}
