/*
 * Sends the OS name, OS version and app version to v1/tradingApp/checkAppVersionStatus, nested
 * under "data" as os, osVer and appVer.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class CheckAppVersionRequest extends ConnectorRequest {

	@SerializedName("data")
	private LocalData mData = new LocalData();

	/**
	 * The three strings are stored exactly as given, with no checks.
	 */
	public CheckAppVersionRequest(String os, String osVer, String appVer) {
		super("v1/tradingApp/checkAppVersionStatus");
		mData.mOs = os;
		mData.mOsVersion = osVer;
		mData.mAppVersion = appVer;
	}

	private class LocalData {
		@SerializedName("os")
		private String mOs;
		@SerializedName("osVer")
		private String mOsVersion;
		@SerializedName("appVer")
		private String mAppVersion;
	}
}
