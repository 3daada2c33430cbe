/*
 * Sends v1/tradingApp/flagSystemMessageAsRead a system message's type, id and accepted flag under
 * "data". LocalData takes all three in its constructor, so the data object is built once, fully
 * filled, when the request is created.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.SystemMessageType;

public class FlagSystemMessageAsReadRequest extends ConnectorRequest {

	@SerializedName("data") private LocalData mData;

	public FlagSystemMessageAsReadRequest(SystemMessageType type, String id,
			boolean wasAccpepted) {
		super("v1/tradingApp/flagSystemMessageAsRead");
		mData = new LocalData(type, id, wasAccpepted);
	}

	private class LocalData {
		@SerializedName("type") private SystemMessageType mType;
		@SerializedName("id") private String mId;
		@SerializedName("wasAccepted") private boolean mWasAccepted;

		private LocalData(SystemMessageType type, String id,
				boolean wasAccpepted) {
			mType = type;
			mId = id;
			mWasAccepted = wasAccpepted;
		}
	}
}
