/*
 * Per-session context that Gson writes under a request's "context" key, holding the token, locale,
 * API key and user agent under the JSON names given.
 */
package com.elladex.api;

import com.google.gson.annotations.SerializedName;

public class ConnectorConfig {
	@SerializedName("token")
	private String mToken = "";

    @SerializedName("locale")
    private String mLocale = "en-GB";

    @SerializedName("apikey")
    private String mAPIKey;

    @SerializedName("userAgent")
    private String mUserAgent;

	public String getToken() {
		return mToken;
	}

	/**
	 * Stores the argument as the value sent under "token".
	 */
	public void setToken(String sessionId) {
		mToken = sessionId;
	}

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String locale) {
        mLocale = locale;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setAPIKey(String mAPIKey) {
        this.mAPIKey = mAPIKey;
    }
}
