/*
 * Subscribes to market data quotes. The includeSnapshot flag, copied into the "data" holder, is
 * the only payload.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class SubscribeForQuotesRequest extends ConnectorRequest {

    private class LocalData {
        @SerializedName("includeSnapshot")
        private boolean mIncludeSnapshot;
    }

    @SerializedName("data")
    private LocalData mData;

    public SubscribeForQuotesRequest(boolean includeSnapshot) {
        super("v1/marketData/subscribeForQuotes");
        mData = new LocalData();
        mData.mIncludeSnapshot = includeSnapshot;
    }

}
