/*
 * Asks for registration info about an email, sending the email, cookies, marketing info and a
 * lookup-only flag under "data".
 */
package com.elladex.api.requests.registration;

import com.google.gson.annotations.SerializedName;
import com.elladex.api.requests.ConnectorRequest;
import com.elladex.models.MarketingInfo;

public class GetEmailRegistrationInfoRequest extends ConnectorRequest {

    @SerializedName("data")
    private LocalData mData = new LocalData();

    /**
     * Leaves mIsLookupOnly at its default false; being a primitive boolean, it still goes into the
     * JSON as "isLookupOnly": false rather than being left out.
     */
    public GetEmailRegistrationInfoRequest(String email,MarketingInfo marketingInfo, String cookies) {
        super("v1/registration/getEmailRegistrationInfo");
        mData.mEmail = email;
        mData.mMarketingInfo = marketingInfo;
        mData.mCookies = cookies;
    }

    /**
     * Same payload as the three-argument form, plus an explicit isLookupOnly value.
     */
    public GetEmailRegistrationInfoRequest(final String email,final MarketingInfo marketingInfo, final String cookies,final boolean isLookupOnly) {
        super("v1/registration/getEmailRegistrationInfo");
        mData.mEmail = email;
        mData.mCookies = cookies;
        mData.mMarketingInfo = marketingInfo;
        mData.mIsLookupOnly = isLookupOnly;
    }

    private class LocalData {
        @SerializedName("email")
        private String mEmail;
        @SerializedName("cookies")
        private String mCookies;
        @SerializedName("marketingInfo")
        private MarketingInfo mMarketingInfo;
        @SerializedName("isLookupOnly")
        private boolean mIsLookupOnly;
    }

}
