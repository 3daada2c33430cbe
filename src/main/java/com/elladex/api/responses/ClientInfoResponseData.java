/*
 * Client location and regulation data: a country code string and a regulation type number, which
 * reads as 0 when absent.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;

public class ClientInfoResponseData implements IResponseData {

    @SerializedName("countryCode")
    private String mCountryCode;

    @SerializedName("regulationType")
    private int mRegulationType;

    public String getCountryCode() {
        return mCountryCode;
    }

    public int getRegulationType() {
        return mRegulationType;
    }
}
