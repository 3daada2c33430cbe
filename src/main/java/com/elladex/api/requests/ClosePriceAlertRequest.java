/*
 * Closes a price alert by id via v1/trading/closePriceAlert, sending the id as data.id.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class ClosePriceAlertRequest extends ConnectorRequest {

	@SerializedName("data")
	private LocalData mData = new LocalData();
	
	public ClosePriceAlertRequest(String id) {
		super("v1/trading/closePriceAlert");
		mData.mId = id;
	}

	private class LocalData {
		@SerializedName("id")
		private String mId;
	}
}
