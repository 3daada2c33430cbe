/*
 * Holds a user's profile as parsed by Gson from JSON, covering identity, regulation and KYC
 * details, accounts, sample groups and leverage limits. Most fields are read-only. Setters exist
 * for the regulation-info and rate-us flags, the deposit status, the KYC info and the max
 * leverage, so those five can be changed on the instance after parsing.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.kyc.KYCUserInfo;

import java.util.ArrayList;

public class UserInfo {

    @SerializedName("GUID")
    private String mGUID;

    /**
     * Unlike the other fields this one has no m prefix; the JSON key is userId all the same.
     */
    @SerializedName("userId")
    private String userId;

    @SerializedName("businessUnitId")
    private String mBusinessUnitId;

    @SerializedName("username")
    private String mUserName;

    @SerializedName("firstName")
    private String mFirstName;

    @SerializedName("lastName")
    private String mLastName;

    /**
     * Boolean keys that are absent from the JSON leave these flags false.
     */
    @SerializedName("isRegulated")
    private boolean mIsRegulated;

    @SerializedName("needRegulationInfo")
    private boolean mNeedRegulationInfo;

    @SerializedName("needRateUs")
    private boolean mNeedRateUs;

    @SerializedName("hasDeposits")
    private boolean mHasDeposits;

    /**
     * Null when the JSON has no accounts key. getAccounts returns this same array, so changes a
     * caller makes to its elements show up here.
     */
    @SerializedName("accounts")
    private Account[] mAccounts;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("countryCode")
    private String mCountryCode;

    @SerializedName("kycInfo")
    private KYCUserInfo mKYCInfo;

    @SerializedName("locale")
    private String mLocale;

    /**
     * The JSON key is the singular sampleGroup although it holds a list. getSampleGroup returns
     * this same list, so caller changes affect this object.
     */
    @SerializedName("sampleGroup")
    private ArrayList<String> mSampleGroups;

    /**
     * Stays 0 when the key is absent.
     */
    @SerializedName("regulationTypeId")
    private int mRegulationTypeId;

    @SerializedName("companyId")
    private String mCompanyId;

    /**
     * May be replaced after parsing through setMaxLeverage.
     */
    @SerializedName("maxLeverage")
    private MaxLeverage mMaxLeverage;

    @SerializedName("isEligibleForRAF")
    private boolean mIsEligibleForRAF;

    public String getGUID() {
        return mGUID;
    }

    public String getUserId() {
        return userId;
    }

    public String getBusinessUnitId() {
        return mBusinessUnitId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public boolean getIsRegulated() {
        return mIsRegulated;
    }

    public boolean getNeedRegulationInfo() {
        return mNeedRegulationInfo;
    }

    public void setNeedRegulationInfo(boolean needRegulationInfo) {
        mNeedRegulationInfo = needRegulationInfo;
    }

    public boolean isNeedRateUs() {
        return mNeedRateUs;
    }

    public boolean getHasDeposits() {
        return mHasDeposits;
    }

    public void setHasDeposits(boolean hasDeposits) {
        mHasDeposits = hasDeposits;
    }

    public Account[] getAccounts() {
        return mAccounts;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public KYCUserInfo getKYCInfo() {
        return mKYCInfo;
    }

    public void setKYCInfo(KYCUserInfo KYCInfo) {
        this.mKYCInfo = KYCInfo;
    }

    public String getLocale() {
        return mLocale;
    }

    public ArrayList<String> getSampleGroup() {
        return mSampleGroups;
    }

    public void setNeedRateUs(boolean needRateUs) {
        this.mNeedRateUs = needRateUs;
    }

    public int getRegulationTypeId() {
        return mRegulationTypeId;
    }

    public String getCompanyId() {
        return mCompanyId;
    }

    public MaxLeverage getMaxLeverage() {
        return mMaxLeverage;
    }

    public void setMaxLeverage(MaxLeverage maxLeverage) {
        mMaxLeverage = maxLeverage;
    }

    public boolean isEligibleForRAF() {
        return mIsEligibleForRAF;
    }
}
