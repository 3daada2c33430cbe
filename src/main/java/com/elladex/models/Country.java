/*
 * Plain holder for a country's full name, country code and phone code, plus an int set separately
 * through SetResId.
 */
package com.elladex.models;

public class Country {

    private String mFullName;
    private String mCountryCode;
    private String mPhoneCode;
    /**
     * The constructor does not set it, so it is 0 and GetResId returns 0 until SetResId runs.
     */
    private int mResId;

    public Country(String fullName, String countryCode, String phoneCode) {
        this.mFullName = fullName;
        this.mCountryCode = countryCode;
        this.mPhoneCode = phoneCode;
    }

    public String getFullName() {
        return mFullName;
    }

    /**
     * Sets the same value that getFullName returns.
     */
    public void setmFullName(String mFullName) {
        this.mFullName = mFullName;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getPhoneCode() {
        return mPhoneCode;
    }

    public void setPhoneCode(String mPhoneCode) {
        this.mPhoneCode = mPhoneCode;
    }

    public void SetResId(int id){ mResId = id; }

    public int GetResId(){ return mResId; }
}
