/*
 * Requests the lead info tied to a registration token, the only field sent, as "registrationToken"
 * inside "data".
 */
package com.elladex.api.requests.registration;

import com.google.gson.annotations.SerializedName;
import com.elladex.api.requests.ConnectorRequest;

public class GetRegistrationLeadInfoRequest extends ConnectorRequest {

    @SerializedName("data")
    private LocalData mData = new LocalData();

    public GetRegistrationLeadInfoRequest(String registrationToken) {
        super("v1/registration/getRegistrationLeadInfo");
        // The token is stored as given, with no check for null or empty.
        mData.mRegistrationToken = registrationToken;
    }

    private class LocalData {
        @SerializedName("registrationToken")
        private String mRegistrationToken;
    }
}
