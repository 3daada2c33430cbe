/*
 * Builds a credential login request. The constructor fills a nested holder serialized under
 * "data", and the getters and setters read and overwrite the user and password in that same
 * holder. Changes made after construction therefore show up in the payload that is sent. The class
 * is marked SecuredRequest.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class LoginRequest extends ConnectorRequest implements SecuredRequest {

    private class LocalData {
        @SerializedName("user")
        private String mUser;
        @SerializedName("password")
        private String mPassword;
        @SerializedName("cookies")
        private String mCookies;
        @SerializedName("hardwareId")
        private String mHwId;
    }

    @SerializedName("data")
    private LocalData mData;

    public LoginRequest(String user, String password, String cookies, String hwId) {
        super("v1/auth/login");
        mData = new LocalData();
        mData.mUser = user;
        mData.mPassword = password;
        mData.mCookies = cookies;
        mData.mHwId = hwId;
    }

    public String getUser() {
        return mData.mUser;
    }

    public void setUser(String user) {
        mData.mUser = user;
    }

    public String getPassword() {
        return mData.mPassword;
    }

    public void setPassword(String password) {
        mData.mPassword = password;
    }
}
