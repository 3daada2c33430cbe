/*
 * Gson-mapped system message that reads a bonus type, an amount and a currency from JSON on top of
 * the inherited type and id.
 */
package com.elladex.models.systemmessage;

import com.google.gson.annotations.SerializedName;

public class ReferAFriendReleasedSystemMessage extends SystemMessage {

    @SerializedName("bonusType")
    private String mBonusType;

    @SerializedName("amount")
    private double mAmount;

    @SerializedName("currency")
    private String mCurrency;

    public double getAmount() {
        return mAmount;
    }

    public String getCurrency() {
        return mCurrency;
    }
}
