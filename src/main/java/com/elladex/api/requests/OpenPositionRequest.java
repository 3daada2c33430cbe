/*
 * Opens a position from an Order, optionally tied to a signal id. Both constructors use the same
 * route and write into the same "data" holder.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.Order;

public class OpenPositionRequest extends ConnectorRequest {

    private class LocalData {
        @SerializedName("order")
        private Order mOrder;

        @SerializedName("signalId")
        private String mSignalId;
    }

    @SerializedName("data")
    private LocalData mData;

    /**
     * Leaves the signal id null; use the two-argument form to attach one.
     */
    public OpenPositionRequest(Order order) {
        super("v1/trading/openPosition");
        mData = new LocalData();
        mData.mOrder = order;
    }

    public OpenPositionRequest(Order order, String signalId) {
        super("v1/trading/openPosition");
        mData = new LocalData();
        mData.mOrder = order;
        mData.mSignalId = signalId;
    }

    public Order getOrder() {
        return mData.mOrder;
    }

}
