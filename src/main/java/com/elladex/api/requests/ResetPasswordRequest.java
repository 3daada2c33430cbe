/*
 * Resets a password using a validation token, an email and a new password. The token field is sent
 * under "validationToken", and the class is marked SecuredRequest.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordRequest extends ConnectorRequest implements SecuredRequest {

    private class LocalData {
        @SerializedName("validationToken")
        private String mToken;
        @SerializedName("email")
        private String mEmail;
        @SerializedName("password")
        private String mPassword;
    }

    @SerializedName("data")
    private LocalData mData;

    public ResetPasswordRequest(String token, String email, String password) {
        super("v1/auth/resetPassword");
        mData = new LocalData();
        mData.mToken = token;
        mData.mEmail = email;
        mData.mPassword = password;
    }

}
