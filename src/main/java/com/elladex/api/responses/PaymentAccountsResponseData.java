/*
 * Holds credit card and bank transfer accounts read from two keys, and its getters never return
 * null.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.PaymentAccount;

import java.util.ArrayList;

public class PaymentAccountsResponseData implements IResponseData{

    @SerializedName("creditCardAccounts")
    private ArrayList<PaymentAccount> mCreditCardAccounts;

    @SerializedName("bankTransferAccounts")
    private ArrayList<PaymentAccount> mBankTransferAccounts;

    public ArrayList<PaymentAccount> getCreditCardAccounts() {
        // A missing key leaves the field null; the first call stores a new empty list, so later
        // calls return that same list and additions to it stay.
        if (mCreditCardAccounts == null)
            mCreditCardAccounts = new ArrayList<>();
        return mCreditCardAccounts;
    }

    public ArrayList<PaymentAccount> getBankTransferAccounts() {
        if (mBankTransferAccounts == null)
            mBankTransferAccounts = new ArrayList<>();
        return mBankTransferAccounts;
    }

}
