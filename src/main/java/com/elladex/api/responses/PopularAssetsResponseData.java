/*
 * Carries a list of assets and a map of quotes keyed by string, which Gson fills from the "assets"
 * and "quotes" keys. Each getter returns null when its key is missing.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.Asset;
import com.elladex.models.Quote;

import java.util.ArrayList;
import java.util.HashMap;

public class PopularAssetsResponseData implements IResponseData{

    @SerializedName("assets")private ArrayList<Asset> mAssets;
    @SerializedName("quotes")private HashMap<String,Quote> mQuotes;


    public ArrayList<Asset> getAssets() {
        return mAssets;
    }

    public HashMap<String, Quote> getQuotes() {
        return mQuotes;
    }
}
