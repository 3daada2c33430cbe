/*
 * Stores a preference as a key and value, optionally under a path. Each public constructor
 * forwards to the matching holder constructor, and the holder is serialized under "data".
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class SetPreferenceRequest extends ConnectorRequest {
    private class LocalData {
        public LocalData(String key, String value) {
            mKey = key;
            mValue = value;
        }

        /**
         * Chains to the two-argument constructor for key and value, then adds the path; the
         * two-argument form leaves the path null.
         */
        public LocalData(String key, String path, String value) {
            this(key, value);
            mPath = path;
        }

        @SerializedName("path")
        private String mPath;

        @SerializedName("key")
        private String mKey;

        @SerializedName("value")
        private String mValue;

    }

    @SerializedName("data")
    private LocalData mData;

    public SetPreferenceRequest(String key, String value) {
        super("v1/tradingApp/setPreference");
        mData = new LocalData(key, value);
    }

    public SetPreferenceRequest(String key, String path, String value) {
        super("v1/tradingApp/setPreference");
        mData = new LocalData(key, path, value);
    }
}
