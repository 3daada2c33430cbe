/*
 * Carries the result of a payment transaction as parsed from JSON by Gson: amount, currency,
 * method type, status text, account id, an error code and 3DS2 redirect data. There are no
 * setters; Gson fills the fields when parsing.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.PaymentMethodType;

public class PaymentTransaction {

    @SerializedName("id")
    private String mId;

    @SerializedName("amount")
    private double mAmount;

    @SerializedName("currency")
    private String mCurrency;

    @SerializedName("methodType")
    private PaymentMethodType mMethodType;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("accountId")
    private String mAccountId;

    @SerializedName("redirectInfo3DS2")
    private RedirectInfo3DS2Object redirectInfo3DS2;

    @SerializedName("errorCode")
    private String errorCode;

    public PaymentTransaction() {

    }

    public String getId() {
        return mId;
    }
    public double getAmount() {
        return mAmount;
    }
    public PaymentMethodType getMethodType() {
        return mMethodType;
    }
    public String getStatus() {
        return mStatus;
    }
    public String getAccountId() {
        return mAccountId;
    }
    /**
     * Returns null when the response carried no redirectInfo3DS2 object.
     */
    public RedirectInfo3DS2Object getRedirectInfo3DS2() {
        return redirectInfo3DS2;
    }
    public String getErrorCode() {
        return errorCode;
    }
}
