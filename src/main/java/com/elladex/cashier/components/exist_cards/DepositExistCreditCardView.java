/*
 * Android view for depositing with a saved credit card. It shows a spinner of saved accounts, an
 * underlined add-new-card link, and a CVV field with a hint and an error label. init inflates the
 * layout, wires clicks and spinner selection to the presenter, and creates the presenter last.
 * setViewModel goes through the presenter, which calls back onViewModelReady to fill the spinner
 * and attach the CVV listener. The validity reported to the enclosing form comes only from the CVV
 * field. setDepositCenterContainer must be called before the add-new-card link is used.
 */
package com.elladex.cashier.components.exist_cards;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elladex.R;
import com.elladex.adapters.PaymentAccountsAdapter;
import com.elladex.cashier.components.DepositComponentsListener;
import com.elladex.cashier.components.DepositContentView;
import com.elladex.cashier.main.DepositCenterActivity;
import com.elladex.listeners.FieldLayoutListener;
import com.elladex.models.PaymentMethod;
import com.elladex.models.enums.CreditCardType;
import com.elladex.ui.views.CVVEdit;
import com.elladex.ui.views.CVVHint;
import com.elladex.ui.views.FieldError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DepositExistCreditCardView extends DepositContentView implements DepositExistCreditCardContract.View
{
    private DepositComponentsListener               mDepositComponentsListener;
    private DepositExistCreditCardContract.Presenter mPresenter;

    private Spinner   mCreditCardsSpinner;
    private TextView  mAddNewCardTV;

    private CVVEdit mCVVEdit;
    private CVVHint mCVVHint;
    private FieldError mCvvError;

    private WeakReference<AppCompatActivity> mActivityRef;

    /**
     * The amount range for this view is fixed at 0 to 10000.
     */
    @Override
    public double getMinAmount() { return 0D; }

    @Override
    public double getMaxAmount() { return 10000D; }


    public DepositExistCreditCardView(Context context) { super(context); }
    public DepositExistCreditCardView(Context context, AttributeSet attrs) { super(context, attrs); }
    public DepositExistCreditCardView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    public void init()
    {
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.deposit_exist_credit_card, this, true);

        mCvvError = (FieldError) findViewById(R.id.errCVV);

        mCVVEdit = (CVVEdit)findViewById(R.id.cvvValue);
        mCVVHint = (CVVHint)findViewById(R.id.cvvHinter);

        mCreditCardsSpinner = (Spinner)findViewById(R.id.creditCardsSpinner);

        mAddNewCardTV = (TextView) findViewById(R.id.txtAddNewCard);
        // OR-ing in the underline flag keeps whatever paint flags the text already has.
        mAddNewCardTV.setPaintFlags(mAddNewCardTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The error label stays hidden until the CVV listener reports an error.
        mCvvError.hide();

        // The lambdas read mPresenter only when a click happens, so they work even though the
        // presenter is created at the end of init.
        mAddNewCardTV.setOnClickListener(view -> mPresenter.onAddNewCardClicked());
        mCVVHint.setOnClickListener(view -> mPresenter.onCvvHinterClicked());

        mCVVEdit.setOnClickListener(view -> mPresenter.onCvvValueClicked());

        mCVVEdit.setFieldLayoutListener(new FieldLayoutListener() {
            @Override
            public void onFieldExpanded() { }

            @Override
            public void onFieldCollapsed() { }

            // A scroll request is answered at once by telling the field that scrolling has
            // finished.
            @Override
            public void onFieldNeedsScrolling(View view) { mCVVEdit.onScrollFinished(); }
        });

        mCVVEdit.setFieldChangedListener(() -> {});

        // The adapter starts empty; the accounts arrive later in onViewModelReady through
        // setAccountList.
        PaymentAccountsAdapter accountsAdapter = new PaymentAccountsAdapter(getContext(), R.layout.deposit_credit_card_item, new ArrayList<>());
        mCreditCardsSpinner.setAdapter(accountsAdapter);
        mCreditCardsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { mPresenter.onCardItemSelected(position); }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // onCreate gives the presenter this view, so its provider uses this view's context.
        mPresenter = new DepositExistCreditCardPresenter();
        mPresenter.onCreate(this);
    }

    @Override
    public void setDepositComponentsListener(DepositComponentsListener listener) {
        this.mDepositComponentsListener = listener;
    }

    @Override
    public void setViewModel(PaymentMethod pm)   {  mPresenter.setViewModel(pm);    }

    @Override
    public void onHideCvvHinter() { mCVVHint.setVisibility(GONE); }

    @Override
    public void onShowCvvHinter() { mCVVHint.setVisibility(VISIBLE); }

    @Override
    public void onCreditCardTypeSelected(CreditCardType creditCardType) {
        mCVVEdit.setCreditCardType(creditCardType);
        mCVVHint.setCreditCardType(creditCardType);
    }

    @Override
    public void onCvvClearValidationError() { mCvvError.hide(); }

    @Override
    public void onCvvValidationError(String error) { mCvvError.showWithMessage(error); }

    @Override
    public void checkFormValidation() {
        // If no listener has been set, the validation request is dropped.
        if(mDepositComponentsListener != null) { mDepositComponentsListener.checkFormValidation(); }
    }

    @Override
    public void onViewModelReady(DepositExistCreditCardViewModel viewModel)
    {
        ((PaymentAccountsAdapter)mCreditCardsSpinner.getAdapter()).setAccountList(viewModel.getCreditCardList());
        // Attaches the listener the presenter built, so CVV validation events come back here
        // through onCvvValidationError and checkFormValidation.
        mCVVEdit.setFieldValidationListener(viewModel.getCvvValueListener());
    }

    /**
     * Validity depends only on the CVV field, not on whether a card has been selected.
     */
    @Override
    public boolean isValid() {  return mCVVEdit.isValid(); }

    @Override
    public DepositExistCreditCardContract.Presenter getPresenter() {  return mPresenter; }

    public String getCvvValue()                             {   return mCVVEdit.getCVVValue(); }

    @Override
    public void openDepositNewCardView() {
        // mActivityRef is read without a null check, so setDepositCenterContainer must have run
        // first. The switch happens only if the activity is still alive and is a
        // DepositCenterActivity; otherwise nothing happens.
        if(mActivityRef.get() != null && mActivityRef.get() instanceof DepositCenterActivity)
            ((DepositCenterActivity)mActivityRef.get()).switchToNewCardView();
    }


    public void setDepositCenterContainer(AppCompatActivity activity){
        // The activity is held weakly so that this view does not keep it alive.
        this.mActivityRef = new WeakReference<>(activity);
    }
}
