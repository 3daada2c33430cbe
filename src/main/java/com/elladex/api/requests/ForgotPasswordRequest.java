/*
 * Sends one email address to v1/auth/forgotPassword as data.email, and is tagged with the
 * SecuredRequest interface.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordRequest extends ConnectorRequest implements SecuredRequest {

    @SerializedName("data")
    private LocalData mData = new LocalData();

	public ForgotPasswordRequest(String email) {
		super("v1/auth/forgotPassword");
        mData.mEmail = email;
	}

    private class LocalData {
        @SerializedName("email")
        private String mEmail;
    }
}
