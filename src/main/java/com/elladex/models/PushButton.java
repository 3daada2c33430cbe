/*
 * Describes a button attached to a push message, parsed from JSON by Gson. It holds an id, a name,
 * text, and a nested data object with a link, a text resource key and an icon id.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

public class PushButton {

    @SerializedName("id")
    private String mId;
    public String getId() {
        return mId;
    }

    @SerializedName("name")
    private String mName;
    public String getName() {
        return mName;
    }

    @SerializedName("text")
    private String mButtonText;

    @SerializedName("data")
    private LocalData mData;
    /**
     * Holds the nested "data" object; its link comes from the JSON key "l".
     */
    private class LocalData {
        @SerializedName("l")
        private String mUrl;
        public String getUrl() {
            return this.mUrl;
        }

        @SerializedName("textKey")
        private String mResourceKey;
        public String getResourceKey() {
            return this.mResourceKey;
        }

        @SerializedName("iconId")
        private String mIconId;
        public String getIconId() {
            return this.mIconId;
        }
    }

    public PushButton() {

    }

    /**
     * Each data getter returns null when the message had no data object, instead of throwing.
     */
    public String getUrl() {
        return mData == null ? null : mData.getUrl();
    }
    public String getResourceKey() {
        return mData == null ? null : mData.getResourceKey();
    }
    public String getButtonText() {
        return mButtonText;
    }
    public void setButtonText(String buttonText) {
        mButtonText = buttonText;
    }

    public String getIconId() {
        return mData == null ? null : mData.getIconId();
    }
}
