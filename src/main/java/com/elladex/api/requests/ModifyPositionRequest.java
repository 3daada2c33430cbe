/*
 * Changes an open position. The constructor stores the position GUID and an Order in the "data"
 * holder, and the getters return those same references, so callers can read back exactly what will
 * be sent.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.Order;

public class ModifyPositionRequest extends ConnectorRequest {

    private class LocalData {
        @SerializedName("positionGUID")
        private String mPositionGUID;
        @SerializedName("order")
        private Order mOrder;
    }

    @SerializedName("data")
    private LocalData mData;

    public ModifyPositionRequest(String positionGUID, Order order) {
        super("v1/trading/modifyPosition");
        mData = new LocalData();
        mData.mPositionGUID = positionGUID;
        mData.mOrder = order;
    }

    public String getPositionGUID() {
        return mData.mPositionGUID;
    }

    public Order getOrder() {
        return mData.mOrder;
    }

}
