/*
 * Subscribes to trading positions. The constructor copies the includeSnapshot flag into the "data"
 * holder, and that flag is the whole payload.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class SubscribeForPositionsRequest extends ConnectorRequest {

    private class LocalData {
        @SerializedName("includeSnapshot")
        private boolean mIncludeSnapshot;
    }

    @SerializedName("data")
    private LocalData mData;

    public SubscribeForPositionsRequest(boolean includeSnapshot) {
        super("v1/trading/subscribeForPositions");
        mData = new LocalData();
        mData.mIncludeSnapshot = includeSnapshot;
    }

}
