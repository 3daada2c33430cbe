/*
 * Logs in with an access token on the same login route as the password request, with the type
 * fixed to LoginType.Token. Unlike that request, it is not marked SecuredRequest.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.LoginType;

public class TokenLoginRequest extends ConnectorRequest {

    private class LocalData {
        @SerializedName("accessToken")
        private String mAccessToken;

        @SerializedName("type")
        private LoginType mType;
    }

    @SerializedName("data")
    private LocalData mData;

    public TokenLoginRequest(String token) {
        super("v1/auth/login");
        mData = new LocalData();
        mData.mAccessToken = token;
        mData.mType = LoginType.Token;
    }

}
