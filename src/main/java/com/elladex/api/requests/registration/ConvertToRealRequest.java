/*
 * Builds the convertToReal registration request, sending the registration type, credentials,
 * telephone and hardware id together under "data".
 */
package com.elladex.api.requests.registration;

import com.google.gson.annotations.SerializedName;
import com.elladex.api.requests.ConnectorRequest;
import com.elladex.models.enums.RegistrationType;

public class ConvertToRealRequest extends ConnectorRequest {

    @SerializedName("data")
    private LocalData mData = new LocalData();

    public ConvertToRealRequest(RegistrationType type, String email, String password, String telephone, String hwId) {
        super("v1/registration/convertToReal");
        mData.mType = type;
        // The email goes out under the JSON key "user", not "email", so the server reads it as the
        // user name.
        mData.user = email;
        mData.mPassword = password;
        mData.mTelephone = telephone;
        mData.mHwId = hwId;
    }

    private class LocalData {
        @SerializedName("type")
        private RegistrationType mType;
        @SerializedName("user")
        private String user;
        @SerializedName("password")
        private String mPassword;
        @SerializedName("telephone")
        private String mTelephone;
        /**
         * Sent as "hardwareId".
         */
        @SerializedName("hardwareId")
        private String mHwId;
    }

}
