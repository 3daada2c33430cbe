/*
 * Carries a phone number and a code under the JSON key "data", as "phone" and "code", for the
 * confirmPhoneValidation call; it implements SecuredRequest, and its getters read back what the
 * constructor set.
 */
package com.elladex.api.requests.registration;

import com.google.gson.annotations.SerializedName;
import com.elladex.api.requests.ConnectorRequest;
import com.elladex.api.requests.SecuredRequest;

public class ConfirmPhoneValidationRequest extends ConnectorRequest implements SecuredRequest {

    @SerializedName("data")
    private LocalData mData = new LocalData();

    /**
     * mData is already non-null here, because field initializers run right after super returns.
     */
    public ConfirmPhoneValidationRequest(String number, String code) {
        super("v1/registration/confirmPhoneValidation");
        mData.mPhoneNumber = number;
        mData.mCode = code;
    }

    public String getPhoneNumber() {
        return mData.mPhoneNumber;
    }

    public String getCode() {
        return mData.mCode;
    }

    private class LocalData {
        @SerializedName("phone")
        private String mPhoneNumber;
        @SerializedName("code")
        private String mCode;
    }

}
