/*
 * Moves an existing price alert to a new rate. The alert id and the double rate go into the holder
 * serialized under "data" as "id" and "alertRate".
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class ModifyPriceAlertRequest extends ConnectorRequest {
    private class LocalData {

        @SerializedName("id")
        private String mId;
        @SerializedName("alertRate")
        private double mAlertRate;

    }

    @SerializedName("data")
    private LocalData mData;

    public ModifyPriceAlertRequest(String id, double alertRate) {
        super("v1/trading/modifyPriceAlert");
        mData = new LocalData();
        mData.mId = id;
        mData.mAlertRate = alertRate;
    }

}
