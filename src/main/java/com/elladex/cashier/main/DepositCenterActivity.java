/*
 * Runs the deposit screen as the View half of a presenter pair. onCreate reads an amount and a
 * new-deposit flag from the launch intent and hands both, with the activity, to a
 * DepositCenterPresenter. Spinner picks go to the presenter, and setPaymentContent shows one of
 * three payment panels (new card, saved card, e-wallet) and rebuilds the amount field's limit and
 * validation rules. Every panel and the amount field report changes to checkFormValidation, which
 * enables the deposit button only when the visible panel and the amount are both valid. Between
 * onStart and onStop the activity also listens for cashier configuration notifications and
 * reapplies the card limit.
 */
package com.elladex.cashier.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.elladex.R;
import com.elladex.adapters.PaymentMethodAdapter;
import com.elladex.api.ConnectorError;
import com.elladex.api.responses.GetDocSignUrlResponseData;
import com.elladex.cashier.components.ewallets.DepositEWalletContract;
import com.elladex.cashier.components.ewallets.DepositEWalletView;
import com.elladex.cashier.components.exist_cards.DepositExistCreditCardContract;
import com.elladex.cashier.components.exist_cards.DepositExistCreditCardView;
import com.elladex.cashier.components.new_cards.DepositNewCreditCardContract;
import com.elladex.cashier.components.new_cards.DepositNewCreditCardView;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.managers.ResourceManager;
import com.elladex.models.PaymentMethod;
import com.elladex.models.ValidationRule;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.views.AmountEditMinusPlus;
import com.elladex.ui.views.FakeEnabledButton;
import com.elladex.ui.views.FieldError;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DepositCenterActivity extends BaseActivity implements DepositCenterContract.View, NotificationReceivedListener {
    private View amountTitle;
    private DepositNewCreditCardView mNewCreditCardView;
    private Button mCloseBtn;
    private FakeEnabledButton mDepositBtn;
    private Spinner mPaymentMethodSpinner;
    private FieldError mAmountErr;
    private AmountEditMinusPlus mAmountMinusPlus;
    private TextView mCompanyInfoTV;
    private DepositExistCreditCardView mExistCreditCardView;
    private DepositEWalletView mEWalletsView;
    /**
     * Read from the NEW_DEPOSIT extra, and decides which card form setPaymentContent shows for a
     * credit card method: true shows the new-card form, false the saved-card form.
     */
    private boolean mNewDeposit;
    private DepositCenterContract.Presenter mPresenter;
    /**
     * Position in the payment list of the stored last payment method id, or -1 when nothing is
     * stored or no id matches.
     */
    private int previousSuccessPaymentIndex = -1;
    /**
     * Stays false until the first updateAmountMinusPlus call, so the first setup of the amount
     * field does not force validation and an untouched field shows no error; later setups do force
     * it.
     */
    private boolean isPaymentMethodSelectedByUser;
    String currencySymbol;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_center_layout);

        overridePendingTransition(R.anim.slide_in_down, 0);
        currencySymbol = MiscUtils.getApp(this).getStateManager().getActiveAccountCurrencySymbol(this);
        // A missing NEW_DEPOSIT extra defaults to false, so credit card methods then open the
        // saved-card form.
        mNewDeposit = getIntent().getExtras().getBoolean("NEW_DEPOSIT", false);

        mPresenter = new DepositCenterPresenter();

        // A missing AMOUNT extra gives 0.0, and the presenter receives it together with this
        // activity.
        double amount = getIntent().getExtras().getDouble("AMOUNT", 0.0);

        mPresenter.onCreate(this, amount);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribes only while started; the matching off call in onStop stops configuration
        // updates reaching a stopped screen.
        getNotificationsManager().on(NotificationsManager.NotificationType.CashierConfiguration, this);
    }

    @Override
    protected void onStop() {
        getNotificationsManager().off(NotificationsManager.NotificationType.CashierConfiguration, this);
        super.onStop();
    }

    @Override
    public void initUI() {
        LayoutUtils.setLayoutDirection(this, findViewById(R.id.vgRoot));
        mCloseBtn = findViewById(R.id.btnClose);
        mDepositBtn = findViewById(R.id.btnDeposit);
        amountTitle=findViewById(R.id.amountTitle);
        mAmountMinusPlus = findViewById(R.id.minusPlusAmount);
        mAmountErr = findViewById(R.id.errAmount);
        mPaymentMethodSpinner = findViewById(R.id.spinnerPaymentMethod);
        mCompanyInfoTV = findViewById(R.id.tvCompanyInfo);

        mNewCreditCardView = findViewById(R.id.newCreditCardView);
        mExistCreditCardView = findViewById(R.id.existCreditCardView);
        mEWalletsView = findViewById(R.id.eWalletsView);

        // All three panels report changes to the same check, so any field edit recomputes whether
        // the deposit button is enabled.
        mExistCreditCardView.setDepositComponentsListener(this::checkFormValidation);
        mNewCreditCardView.setDepositComponentsListener(this::checkFormValidation);
        mEWalletsView.setDepositComponentsListener(this::checkFormValidation);

        mCloseBtn.setOnClickListener((v) -> mPresenter.onBtnCloseClicked());
        mDepositBtn.setOnClickListener((v) -> mPresenter.onBtnDepositClicked());
        // Taps on the button while it is in its disabled state go to this separate presenter
        // callback.
        mDepositBtn.setIFakeDisabledListener(() -> mPresenter.onDisabledBtnDepositClicked());

        mAmountErr.hide();

        ArrayList<PaymentMethod> paymentData = mPresenter.getPaymentMethods(getDataManager().getUser());
        String lastPaymentMethodId = MiscUtils.getApp(this).getSettingsUtils().getLastPaymentMethodId();



        // Scans the whole list without breaking, so if an id appears twice the later position
        // wins; for example, matches at 1 and 3 leave the index at 3.
        if (!TextUtils.isEmpty(lastPaymentMethodId)) {
            for (int i = 0; i < paymentData.size(); i++) {
                if (paymentData.get(i).getId().equals(lastPaymentMethodId)) {
                    previousSuccessPaymentIndex = i;
                }
            }
        }

        mPaymentMethodSpinner.setAdapter(new PaymentMethodAdapter(this, paymentData));

        mPaymentMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Assumes every adapter item is a PaymentMethod, as built from paymentData above.
                mPresenter.onPaymentMethodSelected((PaymentMethod) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        registerLoadingPanel();

        // Sets the label before any payment method is applied; a default amount of 0 gives the
        // plain deposit label.
        mDepositBtn.setText(getFormattedAmountText(mPresenter.getDefaultAmount()));

        if (previousSuccessPaymentIndex != -1) {
            // Posting defers the selection until the spinner has been laid out with its adapter.
            // The resulting onItemSelected then opens the last used method instead of the first
            // entry.
            mPaymentMethodSpinner.post((() -> mPaymentMethodSpinner.setSelection(previousSuccessPaymentIndex)));
        }

        checkIfNoOnlinePaymentMethodsAvailable(paymentData);
        // The loading panel stays up until setPaymentContent calls onLoadingStop after a method is
        // applied.
        onLoadingStart();
    }

    @Override
    public void onRiskDisclaimerSignNeeded() {
        // Shows the loading panel while the signing URL is fetched and hides it in the callback on
        // both outcomes. An error shows its message in a Snackbar; otherwise the URL opens in a
        // DepositOverlimitDialog.
        onLoadingStart();
        getAppManager().getESignUrl(getSignUrlResponse -> {
            onLoadingStop();
            ConnectorError error = getSignUrlResponse.getError();
            if(error != null) {
                String errorTitle= error.getMessage();
                Snackbar.make(this.getWindow().getDecorView(), errorTitle, Snackbar.LENGTH_SHORT).show();

                return;
            }
            // Reached only when the error is null, and the cast assumes the response data is then
            // a GetDocSignUrlResponseData.
            String eSignUrl=((GetDocSignUrlResponseData) getSignUrlResponse.getData()).getUrl();
            DepositOverlimitDialog.newInstance(
                    eSignUrl
            ).show(getSupportFragmentManager(), null);
        });
    }

    @Override
    public void onAmountValidationError(final String message) {
        // Shows an error in two places: the field background and the message view below it.
        // onAmountClearValidationError hides only the message, and clearAmountValidationError only
        // resets the field.
        mAmountMinusPlus.setBackgroundValidationError();
        mAmountErr.showWithMessage(message);
    }

    @Override
    public void onAmountClearValidationError() {
        mAmountErr.hide();
    }

    @Override
    public void clearAmountValidationError(){
        mAmountMinusPlus.clearValidationError();
    }

    @Override
    public void onLoadingStop() {
        setLoadingPanelVisibility(false);
    }

    @Override
    public void onLoadingStart() {
        setLoadingPanelVisibility(true);
    }

    @Override
    public double getAmountValue() {
        return mAmountMinusPlus.getValue();
    }

    @Override
    public void setPaymentContent(@NonNull PaymentMethod selectedPaymentMethod) {
        onLoadingStop();
        // The presenter's default amount, not the intent amount read in onCreate, seeds the field
        // each time a method is applied.
        double defaultAmount = mPresenter.getDefaultAmount();
        switch (selectedPaymentMethod.getType()) {
            case CreditCard:
                if (mNewDeposit) {
                    mExistCreditCardView.setVisibility(View.GONE);
                    mNewCreditCardView.setVisibility(View.VISIBLE);
                } else {

                    mNewCreditCardView.setVisibility(View.GONE);
                    mExistCreditCardView.setVisibility(View.VISIBLE);
                }

                mEWalletsView.setVisibility(View.GONE);
                // The saved-card view receives the method and container even when the new-card
                // form is the visible one.
                mExistCreditCardView.setViewModel(selectedPaymentMethod);
                mExistCreditCardView.setDepositCenterContainer(this);

                // The remaining card allowance becomes the upper bound of the single BETWEEN rule
                // and sets the amount field's decimal filter.
                double maxCCAmount = mPresenter.getRemainingDepositCCAmount();
                ValidationRule rule = createCreditCardAmountRule(maxCCAmount);

                // Double-brace initialisation builds an anonymous ArrayList subclass that holds
                // just the one card rule.
                updateAmountMinusPlus(defaultAmount, maxCCAmount, new ArrayList<ValidationRule>() {
                    {
                        add(rule);
                    }
                });

                break;
            case EWallet:
                mNewCreditCardView.setVisibility(View.GONE);
                mExistCreditCardView.setVisibility(View.GONE);
                mEWalletsView.setVisibility(View.VISIBLE);

                mEWalletsView.setViewModel(selectedPaymentMethod);

                // E-wallet rules come from the wallet panel itself, while the maximum used for the
                // decimal filter comes from the presenter.
                ArrayList<ValidationRule> rules = mEWalletsView.getAmountValidationRules();

                updateAmountMinusPlus(defaultAmount, mPresenter.getMaxEwalletAmount(), rules);
                break;
        }
        // Recomputes the button after the panel swap, because the newly visible panel may differ
        // in validity from the old one.
        checkFormValidation();
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType notificationType) {

        switch (notificationType) {
            case CashierConfiguration:
                // Acts only when a card form is visible, so an open e-wallet panel keeps its rules
                // when the configuration changes.
                if (mExistCreditCardView.getVisibility() == View.VISIBLE || mNewCreditCardView.getVisibility() == View.VISIBLE) {
                    setLoadingPanelVisibility(true);
                    // Reads the remaining card amount again, because the new configuration may
                    // have changed the allowance.
                    double maxCCAmount = mPresenter.getRemainingDepositCCAmount();
                    ValidationRule rule = createCreditCardAmountRule(maxCCAmount);
                    updateAmountMinusPlus(mPresenter.getDefaultAmount(), maxCCAmount, new ArrayList<ValidationRule>() {
                        {
                            add(rule);
                        }
                    });
                    setLoadingPanelVisibility(false);

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter takes over the back press; super is not called, so the activity does not
        // finish here by itself.
        mPresenter.onBackButtonClick();
    }

    @Override
    public void clearKeyboard() {
        LayoutUtils.hideSoftKeyboard(DepositCenterActivity.this, findViewById(R.id.vgRoot));
    }

    @Override
    @NonNull
    public DepositExistCreditCardContract.View getExistingCardView() {
        return mExistCreditCardView;
    }

    @Override
    @NonNull
    public DepositEWalletContract.View getEwalletView() {
        return mEWalletsView;
    }

    @Override
    @NonNull
    public DepositNewCreditCardContract.View getNewCardView() {
        return mNewCreditCardView;
    }

    @Override
    public boolean isNewCardViewVisible() {
        return mNewCreditCardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the amount title, field, error and deposit button only when the list holds exactly one
     * method whose id parses to 100; any other list leaves the amount section visible.
     */
    private void checkIfNoOnlinePaymentMethodsAvailable(ArrayList<PaymentMethod> paymentData) {
        if (paymentData.size() == 1) {
            PaymentMethod method = paymentData.get(0);
            int idName = Integer.parseInt(method.getId());
            if (idName == 100) {
                amountTitle.setVisibility(View.GONE);
                mAmountMinusPlus.setVisibility(View.GONE);
                mAmountErr.setVisibility(View.GONE);
                mDepositBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the max-violation message from the limit. Double.MAX_VALUE gives the generic maximum
     * message, a positive limit gives the limit warning, and zero or less gives the limit-reached
     * message. For example, a limit of 0 makes 0 the rule's upper bound, paired with the
     * limit-reached message.
     */
    private ValidationRule createCreditCardAmountRule(double maxDepositAmount) {

        int errorMessageID;

        if (maxDepositAmount == Double.MAX_VALUE) {
            errorMessageID = R.string.mo_error_validation_amount_max;
        } else if (maxDepositAmount > 0) {
            errorMessageID = R.string.mo_credit_card_amount_error_limit_warning;
        } else {
            errorMessageID = R.string.mo_credit_card_amount_error_limit_reached;
        }

        return new ValidationRule(ValidationRule.ValidationName.AMOUNT,
                mPresenter.getMinAmount(),
                maxDepositAmount,
                ValidationRule.ValidationAct.BETWEEN, ValidationRule.ValidationTiming.ALWAYS,
                R.string.mo_error_validation_amount_min, errorMessageID, false);
    }

    private void updateAmountMinusPlus(double amount, double maxDepositAmount, ArrayList<ValidationRule> validationRules) {

        // Every amount change notifies the presenter and relabels the deposit button with the
        // current value.
        mAmountMinusPlus.setOnAmountValueChangeListener(s -> {
            mPresenter.onAmountValueChanged();
            mDepositBtn.setText(getFormattedAmountText(mAmountMinusPlus.getValue()));
        });

        mAmountMinusPlus.setFieldValidationListener(new FieldValidationListener() {
            @Override
            public void onFieldResolved() {
            }

            @Override
            public void onClearValidationError() {
                // Clearing hides only the message; the field background is reset separately
                // through clearAmountValidationError.
                onAmountClearValidationError();
            }

            @Override
            public void onShowValidationError(String errorMessage) {
                onAmountValidationError(errorMessage);
                // The button is recomputed on both valid and invalid results, so it tracks the
                // amount field after each validation.
                checkFormValidation();
            }

            @Override
            public void onFieldValid() {
                checkFormValidation();
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> rules) {
                checkFormValidation();
            }

            @Override
            public void onFieldInvalid() {
            }
        });
        // An amount of exactly 0 starts the field empty; any other value is shown.
        if(amount==0.0){
            mAmountMinusPlus.setStartEmpty(true); 
        }
        // Negative amounts are clamped to 0 as the default; the plus and minus step is fixed at
        // 10.0.
        mAmountMinusPlus.setDefaultAndJump((amount > 0.0) ? amount : 0.0, 10.0);
        // The second argument is true only for a positive amount, the same case in which the field
        // does not start empty.
        mAmountMinusPlus.setCurrency(mPresenter.getActiveAccountCurrencySymbol(), (amount > 0.0));
        mAmountMinusPlus.setFieldChangedListener(() -> mPresenter.onAmountValueChanged());
        // The number of digits allowed comes from the digit count of this method's maximum amount.
        mAmountMinusPlus.setDecimalFilter(ValidationUtils.getDigitCount(maxDepositAmount));
        mAmountMinusPlus.setPrecision(2);
        mAmountMinusPlus.setDigitCountAllowed(12);
        mAmountMinusPlus.setValidationArray(validationRules);
        // Forces validation only on the second and later setups, such as a method switch or a
        // configuration notification, so that an amount entered earlier is checked against the new
        // rules at once.
        if(isPaymentMethodSelectedByUser){
            mAmountMinusPlus.forceValidation();
        }
        isPaymentMethodSelectedByUser=true;
        String companyInfoText = mPresenter.getCompanyInfo();
        mCompanyInfoTV.setText(companyInfoText);
        // The company info line is hidden when the presenter returns an empty string.
        mCompanyInfoTV.setVisibility(companyInfoText.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Checks only one panel, in the order saved card, e-wallet, new card. If no panel is visible,
     * the card part stays false and the button is disabled.
     */
    private void checkFormValidation() {
        boolean isCCValid = false;
        if (mExistCreditCardView.getVisibility() == View.VISIBLE) {
            isCCValid = mExistCreditCardView.isValid();
        } else if(mEWalletsView.getVisibility() == View.VISIBLE){
            isCCValid = mEWalletsView.isValid();
        } else if (mNewCreditCardView.getVisibility() == View.VISIBLE) {
            isCCValid = mNewCreditCardView.isValid();
        }

        boolean isAmountValid = mAmountMinusPlus.isValid();
        mDepositBtn.setEnabled(isCCValid && isAmountValid);
    }

    private String getFormattedAmountText(double amount){
        // Any positive amount gives the formatted label with the amount and currency filled into
        // its AMOUNT placeholder. Zero or less gives the plain deposit label.
        if(amount>0){
            HashMap<String, String> params = new HashMap<>();
            params.put("AMOUNT", MiscUtils.getAmountWithCurrency(DepositCenterActivity.this, getStringAmount(amount)));
            return ResourceManager.getInstance(DepositCenterActivity.this).getResourceFormatted(DepositCenterActivity.this, R.string.mo_deposit_amount, params);

        }else{
            return ResourceManager.getInstance(this).getResource(this, R.string.mo_deposit);
        }
    }

    /**
     * Drops a zero fraction from whole amounts: 50.0 gives "50", and 50.5 stays "50.5". If the
     * value is outside the int range, the cast no longer equals it and String.valueOf of the
     * double is returned.
     */
    private String getStringAmount(double amount){
        int intPart=(int)amount;
        if(intPart==amount){
            return  String.valueOf(intPart);
        }
        return String.valueOf(amount);
    }
  /**
   * Only swaps the two card forms and recomputes the deposit button state. E-wallet visibility is
   * left as it is.
   */
  public void switchToNewCardView(){
      mExistCreditCardView   .setVisibility(View.GONE);
      mNewCreditCardView.setVisibility(View.VISIBLE);
      checkFormValidation();
  }
}
