/*
 * Requests an economic event from v1/marketInfo/getEconomicEvent; the constructor argument is sent
 * under data.type.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class GetEconomicEventRequest extends ConnectorRequest {

    @SerializedName("data")
    private LocalData mData = new LocalData();

    public GetEconomicEventRequest(String type) {
        super("v1/marketInfo/getEconomicEvent");
        mData.mEventType = type;
    }

    private class LocalData {
        @SerializedName("type")
        private String mEventType;
    }
}
