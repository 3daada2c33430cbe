package com.elladex.models;

import com.google.gson.annotations.SerializedName;

/**
 * The user's personal details as v1/user/getPersonalInfo returns them, and the payload of
 * v1/user/updatePersonalInfo, where only the fields that were set are sent (Gson skips nulls).
 */
public class PersonalInfo {

    @SerializedName("email")
    private String mEmail;

    @SerializedName("telephone")
    private String mTelephone;

    @SerializedName("locale")
    private String mLocale;

    @SerializedName("communicationLocale")
    private String mCommunicationLocale;

    @SerializedName("dateOfBirth")
    private String mDateOfBirth;

    @SerializedName("financialInfo")
    private FinancialInfo mFinancialInfo;

    public String getEmail() {
        return mEmail;
    }

    public String getTelephone() {
        return mTelephone;
    }

    public void setLocale(String locale) {
        this.mLocale = locale;
    }

    public String getCommunicationLocale() {
        return mCommunicationLocale;
    }

    public void setCommunicationLocale(String communicationLocale) {
        this.mCommunicationLocale = communicationLocale;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.mDateOfBirth = dateOfBirth;
    }

    public void setFinancialInfo(FinancialInfo financialInfo) {
        this.mFinancialInfo = financialInfo;
    }
}
