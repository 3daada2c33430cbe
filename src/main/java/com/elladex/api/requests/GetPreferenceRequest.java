/*
 * Reads one preference by key from v1/tradingApp/getPreference; LocalData receives the key through
 * its constructor and sends it as data.key.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class GetPreferenceRequest extends ConnectorRequest {

    @SerializedName("data")
    private LocalData mData;

    public GetPreferenceRequest(String key) {
        super("v1/tradingApp/getPreference");
        mData = new LocalData(key);
    }

    private class LocalData {
        @SerializedName("key")
        private String mKey;

        public LocalData(String key) {
            mKey = key;
        }
    }
}
