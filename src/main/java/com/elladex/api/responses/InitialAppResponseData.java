/*
 * Startup payload bundling account status, assets, quotes, open positions, orders, trading
 * settings, asset categories, server time, user and a feature list read from JSON. Assets, quotes,
 * positions and orders arrive as maps keyed by strings, and each getter hands back the stored map
 * or list itself, so a caller's changes persist in this object.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.AccountStatus;
import com.elladex.models.AccountStatusFeature;
import com.elladex.models.Asset;
import com.elladex.models.AssetCategory;
import com.elladex.models.Position;
import com.elladex.models.Quote;
import com.elladex.models.TradingSettings;
import com.elladex.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InitialAppResponseData implements IResponseData {

    @SerializedName("accountStatus")
    private AccountStatus mAccountStatus;

    @SerializedName("assets")
    private HashMap<String, Asset> mAssets;

    @SerializedName("tradingSettings")
    private TradingSettings mTradingSettings;

    @SerializedName("assetCategories")
    private ArrayList<AssetCategory> mAssetCategories;

    /**
     * Boxed Long, null when the key is missing.
     */
    @SerializedName("serverTime")
    private Long mServerTime;

    @SerializedName("quotes")
    private HashMap<String, Quote> mQuotes;

    @SerializedName("positions")
    private HashMap<String, Position> mOpenPositions;

    /**
     * Orders use the Position type too, under the key "orders", kept apart from the open positions
     * map.
     */
    @SerializedName("orders")
    private HashMap<String, Position> mOrders;

    @SerializedName("user")
    private User user;

    @SerializedName("features")
    private List<AccountStatusFeature> features;

    public AccountStatus getAccountStatus() {
        return mAccountStatus;
    }

    public HashMap<String, Quote> getQuotes() {
        return mQuotes;
    }

    public HashMap<String, Asset> getAssets() {
        return mAssets;
    }


    public HashMap<String, Position> getOpenPositions() {
        return mOpenPositions;
    }

    public HashMap<String, Position> getOrders() {
        return mOrders;
    }

    public TradingSettings getTradingSettings() {
        return mTradingSettings;
    }

    public ArrayList<AssetCategory> getAssetCategories() {
        return mAssetCategories;
    }

    public Long getServerTime() {
        return mServerTime;
    }

    public User getUser() {
        return user;
    }

    public List<AccountStatusFeature> getFeatures() {
        return features;
    }

}
