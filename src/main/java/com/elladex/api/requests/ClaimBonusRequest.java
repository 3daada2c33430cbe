/*
 * Claims one bonus by id through v1/account/claimBonus; the id travels as data.bonusId and the
 * class is tagged with SecuredRequest.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class ClaimBonusRequest extends ConnectorRequest implements SecuredRequest {

	@SerializedName("data")
	private LocalData mData = new LocalData();

    public ClaimBonusRequest(String bonusId) {
        super("v1/account/claimBonus");
        mData.mBonusId = bonusId;
    }
	
	private class LocalData {
		@SerializedName("bonusId")
		private String mBonusId;
	 }
}
