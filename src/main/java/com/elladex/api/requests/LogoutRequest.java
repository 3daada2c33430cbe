/*
 * Builds a logout request. The constructor places the session token and the hardware id into a
 * holder that Gson writes under "data".
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class LogoutRequest extends ConnectorRequest {

    private class LocalData {
        @SerializedName("token")
        private String mToken;
        @SerializedName("hardwareId")
        private String mHwId;
    }

    @SerializedName("data")
    private LocalData mData;

    public LogoutRequest(String token, String hwId) {
        super("v1/auth/logout");
        mData = new LocalData();
        mData.mToken = token;
        mData.mHwId = hwId;
    }

}
