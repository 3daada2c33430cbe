/*
 * Describes a payment account by method type and id, with a default flag and card or billing
 * details, mapped to JSON keys through Gson.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.PaymentMethodType;

public class PaymentAccount {

    @SerializedName("id")
    private String mId;

    public String getMethodId() {
        return mMethodId;
    }

    @SerializedName("methodId")
    private String mMethodId;

    @SerializedName("methodType")
    private PaymentMethodType mMethodType;

    @SerializedName("isDefault")
    private boolean mIsDefault;

    @SerializedName("details")
    private PaymentAccountDetails mDetails;

    /**
     * Creates empty details on the first call so callers can fill them without a null check; later
     * calls return that same object.
     */
    public PaymentAccountDetails getDetails() {
        if (mDetails == null) {
            mDetails = new PaymentAccountDetails();
        }
        return mDetails;
    }

    public PaymentAccount(PaymentMethodType methodType, String methodId) {
        mMethodType = methodType;
        mMethodId = methodId;
    }
}
