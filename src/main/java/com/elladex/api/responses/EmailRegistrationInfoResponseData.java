/*
 * Describes what the server reports about an email: whether it is registered and real, its user
 * and validation status, whether the username is the email, the linked auth providers and the user
 * id.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.AuthProvider;
import com.elladex.models.enums.UserStatus;
import com.elladex.models.enums.ValidationStatus;

import java.util.ArrayList;

public class EmailRegistrationInfoResponseData implements IResponseData {

    /**
     * Read from the key "registered" and exposed as getIsRegistered; false when absent, like the
     * other booleans here.
     */
    @SerializedName("registered")
    private boolean mRegistered;

    @SerializedName("userStatus")
    private UserStatus mUserStatus;

    @SerializedName("isReal")
    private boolean mIsReal;

    @SerializedName("validationStatus")
    private ValidationStatus mValidationStatus;

    @SerializedName("usernameAsEmail")
    private boolean mUsernameAsEmail;

    @SerializedName("authProviders")
    private ArrayList<AuthProvider> mAuthProviders;

    @SerializedName("userId")
    private String mUserId;

    public boolean getIsRegistered() {
        return mRegistered;
    }

    public UserStatus getUserStatus() {
        return mUserStatus;
    }

    public boolean getIsReal() {
        return mIsReal;
    }

    public ValidationStatus getValidationStatus() {
        return mValidationStatus;
    }

    public boolean getIsUsernameAsEmail() {
        return mUsernameAsEmail;
    }

    /**
     * Null, not an empty list, when the key is missing.
     */
    public ArrayList<AuthProvider> getAuthProviders() {
        return mAuthProviders;
    }

    public String getUserId() {
        return mUserId;
    }
}
