/*
 * Gson-mapped system message that adds a referrer link, a first-time flag, an amount and its
 * currency to the inherited type and id, all read-only.
 */
package com.elladex.models.systemmessage;

import com.google.gson.annotations.SerializedName;

public class ReferAFriendModalSystemMessage extends SystemMessage {

    @SerializedName("referrerLink")
    private String mReferrerLink;

    /**
     * Kept as the raw int from JSON rather than a boolean, so callers interpret the number
     * themselves.
     */
    @SerializedName("isFirst")
    private int mIsFirst;

    @SerializedName("amount")
    private double mAmount;

    @SerializedName("currency")
    private String mCurrency;


    public String getReferrerLink() {
        return mReferrerLink;
    }

    public int getIsFirst() {
        return mIsFirst;
    }

    public double getAmount() {
        return mAmount;
    }

    public String getCurrency() {
        return mCurrency;
    }
}
