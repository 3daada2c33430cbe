/*
 * Carries the outcome of one item: an error, a position and a price alert, each read by Gson under
 * its key. If the JSON lacks one of these keys, its getter returns null.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;
import com.elladex.api.ConnectorError;

public class ExecutionItem {
    @SerializedName("error")
    private ConnectorError mError;

    @SerializedName("position")
    private Position mPosition;


    @SerializedName("priceAlert")
    private PriceAlert mPriceAlert;

    public ConnectorError getError() { return mError; }

    public Position getPosition() {
        return mPosition;
    }

    public PriceAlert getPriceAlert() {
        return mPriceAlert;
    }
}
