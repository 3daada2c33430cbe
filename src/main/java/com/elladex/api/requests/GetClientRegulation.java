/*
 * Queries v1/sessionInfo/getClientRegulation; the no-argument constructor leaves data.countryCode
 * null while the other sets it, and both send the same qualifier.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class GetClientRegulation extends ConnectorRequest {

    @SerializedName("data")
    private LocalData mData = new LocalData();

    public GetClientRegulation() {
        super("v1/sessionInfo/getClientRegulation");
    }

    public GetClientRegulation(String countryCode) {
        super("v1/sessionInfo/getClientRegulation");
        mData.mCountryCode = countryCode;
    }

    private class LocalData {
        @SerializedName("countryCode")
        private String mCountryCode;
    }

}
