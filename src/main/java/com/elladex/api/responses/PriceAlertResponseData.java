/*
 * Holds a single PriceAlert that Gson reads from the "priceAlert" key. It stays null when the key
 * is absent.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.PriceAlert;

public class PriceAlertResponseData implements IResponseData{
    @SerializedName("priceAlert") private PriceAlert mPriceAlert;

    public PriceAlert getPriceAlert() {
        return mPriceAlert;
    }
}
