/*
 * Carries quotes and assets from an update response, each as a string-keyed map. Here assets
 * arrive as a map, whereas the popular-assets response reads them as a list.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.Asset;
import com.elladex.models.Quote;

import java.util.HashMap;

public class QuoteUpdateResponseData implements IResponseData{
    @SerializedName("quotes") private HashMap<String,Quote> mQuotes;
    @SerializedName("assets") private HashMap<String,Asset> mAssets;

    public HashMap<String, Quote> getQuotes() {
        return mQuotes;
    }

    public HashMap<String, Asset> getAssets() {
        return mAssets;
    }
}
