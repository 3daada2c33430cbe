/*
 * Hosts the new-credit-card deposit form: a card number widget, expiration and CVV fields, and a
 * billing info block, each tied to its own FieldError label and to a form-wide validity check
 * forwarded to the enclosing deposit component. The form unfolds in stages. When the card field
 * expands, the expiration and CVV group appears; once card number, expiration and CVV are all
 * valid, the card field collapses and the billing block takes that group's place. init inflates
 * the layout, wires the widgets and creates the presenter, so setViewModel must follow init
 * because it uses that presenter.
 */
package com.elladex.cashier.components.new_cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.elladex.R;
import com.elladex.cashier.components.DepositComponentsListener;
import com.elladex.cashier.components.DepositContentView;
import com.elladex.listeners.FieldLayoutListener;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.managers.DataManager;
import com.elladex.models.PaymentMethod;
import com.elladex.models.ValidationRule;
import com.elladex.models.enums.CreditCardType;
import com.elladex.ui.views.BillingInfoEdit;
import com.elladex.ui.views.CCEdit;
import com.elladex.ui.views.CVVEdit;
import com.elladex.ui.views.CVVHint;
import com.elladex.ui.views.ExpirationEdit;
import com.elladex.ui.views.FieldError;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;

public class DepositNewCreditCardView extends DepositContentView implements DepositNewCreditCardContract.View {
    /**
     * Set to true by every field-changed callback registered in init and never reset to false in
     * this class.
     */
    private boolean mFieldChanged = false;
    private Context mContext;

    /**
     * Becomes true the first time the CVV listener finds card number, expiration and CVV valid;
     * after that the CVV path no longer collapses the card section.
     */
    private boolean mCardExpanded;
    private DepositNewCreditCardContract.Presenter mPresenter;
    private DepositComponentsListener mDepositComponentsListener;

    private ViewGroup svContent;
    private ViewGroup vgCreditCardContainer;
    private ViewGroup vgCardDetails;
    /**
     * Holds the CCEdit bound to R.id.ccValue; card type, card number and one of the four validity
     * checks come from it.
     */
    private CCEdit mCVVEdit;
    private FieldError errCreditCardNumber;
    private FieldError errExpiration;
    private FieldError errCVV;
    private ExpirationEdit expValue;
    private CVVHint cvvHinter;
    private CVVEdit cvvValue;
    private BillingInfoEdit biValue;
    private FieldError errCardHolder;
    private FieldError errStreetAddress;
    private FieldError errCity;
    private FieldError errPostalCode;

    public DepositNewCreditCardView(Context context) {
        super(context);
        mContext = context;
    }

    public DepositNewCreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DepositNewCreditCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void init() {
        View v;
        // With attachToRoot true the layout is added to this component and the returned view is
        // this component, so every lookup below searches the inflated layout.
        v = LayoutInflater.from(getContext()).inflate(R.layout.deposit_new_credit_card, this, true);

        svContent = (ViewGroup) v.findViewById(R.id.svContent);
        vgCreditCardContainer = (ViewGroup) v.findViewById(R.id.vgCreditCardContainer);

        vgCardDetails = (ViewGroup) v.findViewById(R.id.vgCardDetails);

        biValue = (BillingInfoEdit) v.findViewById(R.id.biValue);
        DataManager dataManager = MiscUtils.getApp(mContext).getDataManager();
        // The billing country list is preset to the signed-in user's country code; the block stays
        // hidden until the card section is complete.
        biValue.setCountries(dataManager.getCountryMappings(), dataManager.getUser().getCountryCode());
        biValue.setVisibility(GONE);

        mCVVEdit = (CCEdit) v.findViewById(R.id.ccValue);
        mCVVEdit.setFieldChangedListener(() -> mFieldChanged = true);
        mCVVEdit.setFieldLayoutListener(new FieldLayoutListener() {
            @Override
            public void onFieldNeedsScrolling(View view) {
            }

            @Override
            public void onFieldExpanded() {
                vgCardDetails.setVisibility(VISIBLE);
            }

            @Override
            public void onFieldCollapsed() {
            }
        });

        expValue = (ExpirationEdit) v.findViewById(R.id.expValue);
        expValue.setFieldValidationListener(new FieldValidationListener() {
            @Override
            public void onFieldValid() {
                // After the form re-check, a valid expiry moves focus straight to the CVV field.
                checkFormValidation();

                cvvValue.requestFocus();
            }

            @Override
            public void onShowValidationError(String message) {
                errExpiration.showWithMessage(message);
            }

            @Override
            public void onClearValidationError() {
                errExpiration.hide();
            }

            @Override
            public void onFieldResolved() {
                // Collapses the card section once all three card fields are valid, the same switch
                // the CVV listener makes. Unlike the CVV path, it does not set mCardExpanded. The
                // form re-check runs whenever all three are valid, whether or not a collapse
                // happened.
                if (mCVVEdit.isValid() && expValue.isValid() && cvvValue.isValid()) {
                    if (!mCardExpanded) {
                        mCVVEdit.collapse();

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCVVEdit.getLayoutParams();
                        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);

                        vgCardDetails.setVisibility(GONE);
                        biValue.setVisibility(VISIBLE);
                    }

                    checkFormValidation();
                }
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> arrayList) {

            }

            @Override
            public void onFieldInvalid() {
                checkFormValidation();
            }
        });
        // The keyboard Next action moves focus to CVV and returns true to consume the event; any
        // other action returns false so default handling still runs.
        expValue.setOnEditorActionListener((v1, imeOption, event) -> {
            if (imeOption == EditorInfo.IME_ACTION_NEXT) {
                cvvValue.requestFocus();
                return true;
            }
            return false;
        });
        expValue.setFieldChangedListener(() -> mFieldChanged = true);

        cvvHinter = (CVVHint) v.findViewById(R.id.cvvHinter);
        // Clicking the CVV field shows the hint, and clicking the hint hides it again.
        cvvHinter.setOnClickListener(v1 -> cvvHinter.setVisibility(GONE));

        cvvValue = (CVVEdit) v.findViewById(R.id.cvvValue);
        cvvValue.setFieldValidationListener(new FieldValidationListener() {
            @Override
            public void onFieldValid() {
                // Acts only when card number and expiration are also valid. Example: card valid,
                // expiry invalid, CVV turns valid, so this callback neither collapses the card
                // section nor requests a form re-check.
                if (mCVVEdit.isValid() && expValue.isValid()) {
                    if (!mCardExpanded) {
                        // Setting the flag first limits the collapse to one time on this path,
                        // while focus moves to the billing block on every qualifying valid CVV.
                        mCardExpanded = true;

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCVVEdit.getLayoutParams();
                        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);

                        mCVVEdit.collapse();
                        vgCardDetails.setVisibility(GONE);
                        biValue.setVisibility(VISIBLE);
                    }

                    biValue.requestFocus();

                    checkFormValidation();
                }
            }

            @Override
            public void onShowValidationError(String message) {
                errCVV.showWithMessage(message);
            }

            @Override
            public void onClearValidationError() {
                errCVV.hide();
            }

            @Override
            public void onFieldResolved() {
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> arrayList) {
            }

            @Override
            public void onFieldInvalid() {
                checkFormValidation();
            }
        });
        cvvValue.setOnClickListener(v2 -> cvvHinter.setVisibility(VISIBLE));
        cvvValue.setFieldChangedListener(() -> mFieldChanged = true);

        // The four billing listeners share one pattern: valid or plain-invalid results trigger a
        // form re-check, and error messages go to that field's own FieldError label.
        biValue.setCardHolderValidationListener(new FieldValidationListener() {
            @Override
            public void onFieldValid() {
                checkFormValidation();
            }

            @Override
            public void onShowValidationError(String message) {
                errCardHolder.showWithMessage(message);
            }

            @Override
            public void onClearValidationError() {
                errCardHolder.hide();
            }

            @Override
            public void onFieldResolved() {
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> arrayList) {
            }

            @Override
            public void onFieldInvalid() {
                checkFormValidation();
            }
        });
        biValue.setStreetAddressValidationListener(new FieldValidationListener() {
            @Override
            public void onFieldValid() {
                checkFormValidation();
            }

            @Override
            public void onShowValidationError(String message) {
                errStreetAddress.showWithMessage(message);
            }

            @Override
            public void onClearValidationError() {
                errStreetAddress.hide();
            }

            @Override
            public void onFieldResolved() {
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> arrayList) {
            }

            @Override
            public void onFieldInvalid() {
                checkFormValidation();
            }
        });
        biValue.setCityValidationListener(new FieldValidationListener() {
            @Override
            public void onFieldValid() {
                checkFormValidation();
            }

            @Override
            public void onShowValidationError(String message) {
                errCity.showWithMessage(message);
            }

            @Override
            public void onClearValidationError() {
                errCity.hide();
            }

            @Override
            public void onFieldResolved() {
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> arrayList) {
            }

            @Override
            public void onFieldInvalid() {
                checkFormValidation();
            }
        });
        biValue.setPostalCodeValidationListener(new FieldValidationListener() {
            @Override
            public void onFieldValid() {
                checkFormValidation();
            }

            @Override
            public void onShowValidationError(String message) {
                errPostalCode.showWithMessage(message);
            }

            @Override
            public void onClearValidationError() {
                errPostalCode.hide();
            }

            @Override
            public void onFieldResolved() {
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> arrayList) {
            }

            @Override
            public void onFieldInvalid() {
                checkFormValidation();
            }
        });
        biValue.setFieldChangedListener(() -> mFieldChanged = true);

        // The error labels are looked up here, after the listeners that use them; those listeners
        // only touch the labels when a callback fires. Each label starts hidden.
        errCreditCardNumber = (FieldError) v.findViewById(R.id.errCreditCardNumber);
        errCreditCardNumber.hide();

        errExpiration = (FieldError) v.findViewById(R.id.errExpiration);
        errExpiration.hide();

        errCVV = (FieldError) v.findViewById(R.id.errCVV);
        errCVV.hide();

        errCardHolder = (FieldError) v.findViewById(R.id.errCardHolder);
        errCardHolder.hide();

        errStreetAddress = (FieldError) v.findViewById(R.id.errStreetAddress);
        errStreetAddress.hide();

        errCity = (FieldError) v.findViewById(R.id.errCity);
        errCity.hide();

        errPostalCode = (FieldError) v.findViewById(R.id.errPostalCode);
        errPostalCode.hide();

        // The presenter is created last, once every widget is wired; onCreate builds the data
        // provider from this view's Context.
        mPresenter = new DepositNewCreditCardPresenter();
        mPresenter.onCreate(this);
    }

    @Override
    public void onCvvValidationError(String message) {
    }

    @Override
    public void onCvvClearValidationError() {
    }

    @Override
    public void setViewModel(PaymentMethod newCreditCard) {
        mPresenter.setViewModel(newCreditCard);
    }

    @Override
    public void setDepositComponentsListener(DepositComponentsListener listener) {
        mDepositComponentsListener = listener;
    }

    @Override
    public boolean isValid() {
        return mCVVEdit.isValid() && expValue.isValid() && cvvValue.isValid() && biValue.isValid();
    }

    public void checkFormValidation() {
        // Until setDepositComponentsListener is called, re-check requests are dropped, so
        // validation events before that have no effect on the enclosing form.
        if (mDepositComponentsListener != null) {
            mDepositComponentsListener.checkFormValidation();
        }
    }

    @Override
    public double getMaxAmount() {
        // Fixed limits returned regardless of the card or values entered.
        return 8888;
    }

    @Override
    public double getMinAmount() {
        return 0;
    }

    @Override
    public CreditCardType getCCType() {
        // This getter and the ones below read the widgets live on each call; the presenter pulls
        // them when it builds the payment account.
        return mCVVEdit.getCCType();
    }

    @Override
    public String getCCValue() {
        return mCVVEdit.getCCValue();
    }

    @Override
    public String getCVVValue() {
        return cvvValue.getCVVValue();
    }

    @Override
    public short getMonthValue() {
        return expValue.getMonthValue();
    }

    @Override
    public short getYearValue() {
        return expValue.getYearValue();
    }

    @Override
    public String getCardholderNameValue() {
        return biValue.getCardholderNameValue();
    }

    @Override
    public String getStreetAddressValue() {
        return biValue.getStreetAddressValue();
    }

    @Override
    public String getCityValue() {
        return biValue.getCityValue();
    }

    @Override
    public String getPostalCodeValue() {
        return biValue.getPostalCodeValue();
    }

    @Override
    public String getCountryCodeValue() {
        return biValue.getCountryCodeValue();
    }

    @Override
    public void onViewModelReady(DepositNewCreditCardViewModel viewModel) {
        // Attaches the presenter's listener to the card number widget, so card-number validity
        // feeds the form re-check, and its error callbacks arrive at onCvvValidationError and
        // onCvvClearValidationError.
        mCVVEdit.setFieldValidationListener(viewModel.getCvvValueListener());
    }

    @Override
    public DepositNewCreditCardContract.Presenter getPresenter() {
        return mPresenter;
    }
}
