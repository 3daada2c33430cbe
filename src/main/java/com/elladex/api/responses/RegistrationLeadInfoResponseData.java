/*
 * Holds a country code and an email read from the "countryCode" and "email" keys. Each getter
 * returns null when its key is missing.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;

public class RegistrationLeadInfoResponseData implements IResponseData{
    @SerializedName("countryCode") private String mCountryCode;
    @SerializedName("email") private String mEmail;

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getEmail() {
        return mEmail;
    }
}
