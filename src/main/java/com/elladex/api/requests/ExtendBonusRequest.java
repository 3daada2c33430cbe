/*
 * Extends one bonus by id through v1/account/extendBonus, sending it as data.bonusId; shaped like
 * ClaimBonusRequest apart from the qualifier.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class ExtendBonusRequest extends ConnectorRequest implements SecuredRequest {

    @SerializedName("data")
    private LocalData mData = new LocalData();

    public ExtendBonusRequest(String bonusId) {
        super("v1/account/extendBonus");
        mData.mBonusId = bonusId;
    }
	
	private class LocalData {
        @SerializedName("bonusId")
        private String mBonusId;
	 }
}
