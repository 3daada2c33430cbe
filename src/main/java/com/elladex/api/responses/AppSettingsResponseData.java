/*
 * Settings payload read from JSON: account status, trading settings, asset categories, favourite
 * asset names and server time, each exposed by a getter that returns the stored object itself.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.AccountStatus;
import com.elladex.models.AssetCategory;
import com.elladex.models.TradingSettings;

import java.util.ArrayList;

public class AppSettingsResponseData implements IResponseData {

    @SerializedName("accountStatus")
    private AccountStatus mAccountStatus;

    @SerializedName("tradingSettings")
    private TradingSettings mTradingSettings;

    @SerializedName("assetCategories")
    private ArrayList<AssetCategory> mAssetCategories;

    /**
     * Boxed Long, so it stays null when the key is missing instead of becoming 0.
     */
    @SerializedName("serverTime")
    private Long mServerTime;

    @SerializedName("favoriteAssets")
    private ArrayList<String> mFavoriteAssets;

    public AccountStatus getAccountStatus() {
        return mAccountStatus;
    }

    public TradingSettings getTradingSettings() {
        return mTradingSettings;
    }

    public ArrayList<AssetCategory> getAssetCategories() {
        return mAssetCategories;
    }

    public ArrayList<String> getFavoriteAssets() {
        return mFavoriteAssets;
    }

    /**
     * Callers must check for null before unboxing to a long.
     */
    public Long getServerTime() {
        return mServerTime;
    }
}
