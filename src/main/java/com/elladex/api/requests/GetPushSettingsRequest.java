/*
 * Fetches push settings from v1/tradingApp/getPushSettings for the device whose hardware id is
 * sent as data.hardwareId.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class GetPushSettingsRequest extends ConnectorRequest {

	@SerializedName("data")
	private LocalData mData = new LocalData();

	public GetPushSettingsRequest(String hardwareId) {
		super("v1/tradingApp/getPushSettings");
		mData.mHardwareId = hardwareId;
	}

	private class LocalData {
		@SerializedName("hardwareId")
		private String mHardwareId;
	}
}
