/*
 * Skips one bonus by its id. The id goes into the "data" holder as "bonusId", and the class is
 * marked SecuredRequest.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class SkipBonusRequest extends ConnectorRequest implements SecuredRequest {

    private class LocalData {
        @SerializedName("bonusId")
        private String mBonusId;
    }

    @SerializedName("data")
    private LocalData mData;

    public SkipBonusRequest(String bonusId) {
        super("v1/account/skipBonus");
        mData = new LocalData();
        mData.mBonusId = bonusId;
    }

}
