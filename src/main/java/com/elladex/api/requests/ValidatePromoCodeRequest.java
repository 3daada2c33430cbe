/*
 * Checks a promo code. The code goes into the "data" holder as "code", the getter reads it back
 * from there, and the class is marked SecuredRequest.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class ValidatePromoCodeRequest extends ConnectorRequest implements SecuredRequest {

    private class LocalData {

        @SerializedName("code")
        private String mPromoCode;

    }

    @SerializedName("data")
    private LocalData mData;

    public ValidatePromoCodeRequest(String promoCode) {
        super("v1/marketing/validatePromoCode");
        mData = new LocalData();
        mData.mPromoCode = promoCode;
    }

    public String getPromoCode() {
        return mData.mPromoCode;
    }
}
