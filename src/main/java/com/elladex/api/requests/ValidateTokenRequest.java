/*
 * Validates a token by sending it as "token" inside the "data" holder. The route and the holder
 * are both set once, in the constructor.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class ValidateTokenRequest extends ConnectorRequest {
    private class LocalData {

        @SerializedName("token")
        private String mToken;

    }

    @SerializedName("data")
    private LocalData mData;

    public ValidateTokenRequest(String token) {
        super("v1/auth/validateToken");
        mData = new LocalData();
        mData.mToken = token;
    }
}
