/*
 * Login result carrying user info, a token string and a flag marking a new user, which is false
 * when the key is absent.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.UserInfo;

public class LoginResponseData implements IResponseData {

    @SerializedName("userInfo")
    private UserInfo mUserInfo;

    @SerializedName("token")
    private String mToken;

    @SerializedName("newUser")
    private boolean mNewUser;

    public String getToken() {
        return mToken;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public boolean isNewUser() {
        return mNewUser;
    }

}
