/*
 * Sends the user's yes or no on max leverage. The boolean passes through the holder's constructor
 * and is written as "agree" inside "data".
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class MaxLeverageAcceptanceRequest extends ConnectorRequest {
    private class LocalData {

        @SerializedName("agree")
        private boolean mAgree;

        public LocalData(boolean key) {
            mAgree = key;
        }

    }

    @SerializedName("data")
    private LocalData mData;

    public MaxLeverageAcceptanceRequest(boolean agree){
        super("v1/user/maxLeverageAcceptance");
        mData = new LocalData(agree);
    }

}
