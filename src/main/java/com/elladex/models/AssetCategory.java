/*
 * Pairs a category key that is fixed once set with a display name that setDisplayName can replace
 * later; Gson or the constructor fills both.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

public class AssetCategory {

    @SerializedName("key")
    private String mKey;

    @SerializedName("displayName")
    private String mDisplayName;

    public AssetCategory(String key,String displayName){
        this.mKey = key;
        this.mDisplayName = displayName;
    }

    public String getKey() { return mKey; }

    public String getDisplayName() { return mDisplayName; }

    public void setDisplayName(String displayName) { mDisplayName = displayName; }
}
