/*
 * Carries card and billing data for a payment account, with a Gson name for each JSON key.
 * setCardInfo and setBillingInfo group the single-field setters. setBillingInfo also derives first
 * and last name from the holder name, overwriting earlier setFirstName or setLastName values
 * whenever that name has at least two space-separated parts.
 */
package com.elladex.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class PaymentAccountDetails {
    /**
     * Length bounds that analyzeName applies to the derived first and last names.
     */
    static final int FIRST_NAME_MIN_LENGTH = 2;
    static final int FIRST_NAME_MAX_LENGTH = 15;
    static final int LAST_NAME_MIN_LENGTH = 2;
    static final int LAST_NAME_MAX_LENGTH = 25;

    public String getNumber() {
        return mNumber;
    }

    public String getHolderName() {
        return mHolderName;
    }

    public String getCVV() {
        return mCVV;
    }

    @SerializedName("number")
    private String mNumber;

    @SerializedName("cvv")
    private String mCVV;

    @SerializedName("expirationMonth")
    private short mExpirationMonth;

    @SerializedName("expirationYear")
    private short mExpirationYear;

    @SerializedName("holderName")
    private String mHolderName;

    @SerializedName("firstName")
    private String mFirstName;

    @SerializedName("lastName")
    private String mLastName;

    @SerializedName("locCountryCode")
    private String mLocCountryCode;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("city")
    private String mCity;

    @SerializedName("zipCode")
    private String mZipCode;

    @SerializedName("countryCode")
    private String mCountryCode;

    public PaymentAccountDetails() { }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public void setCVV(String CVV) {
        this.mCVV = CVV;
    }

    public void setExpiration(short expirationMonth, short expirationYear) {
        this.mExpirationMonth = expirationMonth;
        // Stores the given two-digit year as 2000 plus that value, so an input of 30 becomes 2030.
        this.mExpirationYear = (short)(expirationYear + 2000);
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public void setHolderName(String holderName) {
        this.mHolderName = holderName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public void setZipCode(String zipCode) {
        this.mZipCode = zipCode;
    }

    public void setCardInfo(String number, short expirationMonth, short expirationYear, String CVV) {
        setNumber(number);
        setExpiration(expirationMonth, expirationYear);
        setCVV(CVV);
    }

    public void setBillingInfo(String holderName, String address, String city, String zipCode, String countryCode) {
        setHolderName(holderName);
        setAddress(address);
        setCity(city);
        setZipCode(zipCode);
        setCountryCode(countryCode);
        // Runs after the setters so the derived names follow the holder name just stored.
        // holderName must not be null, since analyzeName calls split on it.
        analyzeName(holderName);
    }

    /**
     * Splits on single spaces and changes nothing when there are fewer than two parts. The last
     * part becomes the last name and the rest, rejoined, becomes the first name. Each is cut to
     * its maximum length, or gets one "a" appended if it is shorter than its minimum. For example,
     * "A B" gives last name "Ba" and first name "Aa".
     */
    private void analyzeName(String name) {
        String[] nameList = name.split(" ");
        if (nameList.length < 2) {
            return;
        }

        mLastName = nameList[nameList.length - 1];
        if (mLastName.length() > LAST_NAME_MAX_LENGTH) {
            mLastName = mLastName.substring(0, LAST_NAME_MAX_LENGTH);
        } else if (mLastName.length() < LAST_NAME_MIN_LENGTH) {
            mLastName += "a";
        }

        // Blanking the last slot removes the last name from the rejoined text, and trim drops the
        // trailing space that the empty slot leaves.
        nameList[nameList.length - 1] = "";
        mFirstName = TextUtils.join(" ", nameList).trim();
        if (mFirstName.length() > FIRST_NAME_MAX_LENGTH) {
            mFirstName = mFirstName.substring(0,FIRST_NAME_MAX_LENGTH);
        } else if (mFirstName.length() < FIRST_NAME_MIN_LENGTH) {
            mFirstName += "a";
        }
    }
}
