/*
 * Requests popular assets from v1/assets/getPopularAssets, with data.includeQuotes flagging
 * whether quotes are wanted.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class GetPopularAssetsRequest extends ConnectorRequest {

	@SerializedName("data")
	private LocalData mData = new LocalData();

	public GetPopularAssetsRequest(boolean includeQuotes) {
		super("v1/assets/getPopularAssets");
		mData.mIncludeQuotes = includeQuotes;
	}
	
	private class LocalData {
		@SerializedName("includeQuotes")
		private boolean mIncludeQuotes;
	}
}
