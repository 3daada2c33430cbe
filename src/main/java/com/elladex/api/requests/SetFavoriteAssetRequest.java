/*
 * Marks or unmarks an asset as favorite. The symbol and the isSet flag go into the "data" holder,
 * and the two getters read them back from there.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class SetFavoriteAssetRequest extends ConnectorRequest {

    private class LocalData {

        @SerializedName("symbol")
        private String mSymbol;
        @SerializedName("isSet")
        private boolean mIsSet;
    }

    @SerializedName("data")
    private LocalData mData;

    public SetFavoriteAssetRequest(String symbol, boolean isSet) {
        super("v1/assets/setAssetAsFavorite");
        mData = new LocalData();
        mData.mSymbol = symbol;
        mData.mIsSet = isSet;
    }

    public String getSymbol() {
        return mData.mSymbol;
    }

    public boolean getIsSet() {
        return mData.mIsSet;
    }

}
