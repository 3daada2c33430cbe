/*
 * Holds one account as read from JSON by Gson through the serialized name on each field, and
 * exposes it only through read-only getters.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.AccountType;

public class Account {
    @SerializedName("type")
    private AccountType mType;
    @SerializedName("GUID")
    private String mGUID;
    @SerializedName("balance")
    private double mBalance;
    @SerializedName("currency")
    private String mCurrency;
    @SerializedName("currencySymbol")
    private String mCurrencySymbol;

    public String getGUID() {
        return mGUID;
    }

    public AccountType getType() {
        return mType;
    }

    public double getBalance() {
        return mBalance;
    }

    public String getCurrency() {
        return mCurrency;
    }

    /**
     * Returns "$" when the stored symbol is an empty string, so an empty symbol is shown as a
     * dollar sign; any other value is passed through unchanged.
     */
    public String getCurrencySymbol() {
        return mCurrencySymbol.isEmpty() ? "$" : mCurrencySymbol;
    }
}
