/*
 * Abstract base for the view model of a saved payment method in the deposit flow. It holds the
 * method id, name identifier, amount view model, deposit button text and company info text.
 * createInstance picks the concrete subclass from the PaymentMethod type, and each subclass sets
 * the protected id and name in its constructor. The card-only accessors are no-op defaults here so
 * callers can work with the base type; the card subclass overrides them, while the e-wallet
 * subclass keeps the defaults.
 */
package com.elladex.cashier.components.exist_cards;

import com.elladex.cashier.components.AmountPlusMinusViewModel;
import com.elladex.cashier.components.ewallets.DepositExistEWalletViewModel;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentMethod;
import com.elladex.models.enums.PaymentMethodType;

import java.util.ArrayList;

public abstract class DepositExistCardBaseViewModel {
    protected String                mPaymentMethodId;
    protected String                mPaymentNameIdentifier;
    private AmountPlusMinusViewModel mAmountViewModel;
    private String                   mBtnDepositText;
    private String                   mCompanyInfoText;

    /**
     * Company info starts out as an empty string rather than null, so the getter returns non-null
     * until a caller sets null.
     */
    public DepositExistCardBaseViewModel(){
        this.mCompanyInfoText = "";
    }

    /**
     * Any type other than CreditCard or EWallet returns null, so callers must check for null. Both
     * branches take the name from getLegacyFields().getName().
     */
    public static DepositExistCardBaseViewModel createInstance(PaymentMethod paymentMethod){
        switch (paymentMethod.getType()){
            case CreditCard:
                return new DepositExistCardViewModel(paymentMethod.getId(),
                        paymentMethod.getLegacyFields().getName());
            case EWallet:
                return new DepositExistEWalletViewModel(paymentMethod.getId(),
                        paymentMethod.getLegacyFields().getName());
            default:
                return null;
        }
    }

    public abstract PaymentMethodType getType();

    public void setAmountPlusMinusViewModel(AmountPlusMinusViewModel mAmountViewModel)    {this.mAmountViewModel = mAmountViewModel;}
    public AmountPlusMinusViewModel getAmountViewModel()    { return mAmountViewModel; }

    public String getPaymentMethodId()      { return mPaymentMethodId; }
    public String getPaymentNameIdentifier()      { return mPaymentNameIdentifier; }
    public String getBtnDepositText()       { return mBtnDepositText; }

    public void setBtnDepositText(String text)  { mBtnDepositText = text; }

    public void setCompanyInfoText(String text)         { mCompanyInfoText = text; }
    public String getCompanyInfoText()                  { return mCompanyInfoText; }

    // this is for  DepositExistCardViewModel class
    public void setCreditCardList(ArrayList<PaymentAccount> cardList){}
    /**
     * The setter above discards its argument, and this getter returns null unless a subclass
     * overrides both methods.
     */
    public ArrayList<PaymentAccount> getCreditCardList()             { return null;}

    // this is for DepositExistCardViewModel class
    public void setCvvValueListener(FieldValidationListener listener){}
    /**
     * Without an override, the CVV listener set above is dropped and this getter always returns
     * null.
     */
    public FieldValidationListener getCvvValueListener()             { return null;}
}
