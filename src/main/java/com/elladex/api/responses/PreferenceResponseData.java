/*
 * Holds one key/value preference pair, which Gson maps to and from the JSON names "key" and
 * "value".
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A stored user preference, from v1/tradingApp/getPreference or from the local cache.
 */
public class PreferenceResponseData implements IResponseData {

    @SerializedName("key")
    private String mKey;

    @SerializedName("value")
    private String mValue;

    public PreferenceResponseData() {
    }

    /**
     * Builds an entry without any parsing; neither argument is checked, so either may be null.
     */
    public PreferenceResponseData(String key, String value) {
        this.mKey = key;
        this.mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
