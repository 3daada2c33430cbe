/*
 * Starts phone validation by sending one number as "phone" under "data"; it implements
 * SecuredRequest, and getPhoneNumber returns the number given to the constructor.
 */
package com.elladex.api.requests.registration;

import com.google.gson.annotations.SerializedName;
import com.elladex.api.requests.ConnectorRequest;
import com.elladex.api.requests.SecuredRequest;

public class ValidatePhoneRequest extends ConnectorRequest implements SecuredRequest {

    @SerializedName("data")
    private LocalData mData = new LocalData();

    public ValidatePhoneRequest(String phone) {
        super("v1/registration/validatePhone");
        mData.mPhoneNumber = phone;
    }

    /**
     * Reads through mData, so it matches the value that is serialized.
     */
    public String getPhoneNumber() {
        return mData.mPhoneNumber;
    }

    private class LocalData {
        @SerializedName("phone")
        private String mPhoneNumber;
    }

}
