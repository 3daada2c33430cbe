/*
 * Subscribes to market info events. The short events value is stored as given and written as a
 * number under "events" inside "data".
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class SubscribeForEventsRequest extends ConnectorRequest {
    private class LocalData {
        @SerializedName("events")
        private short mEventsType;
    }

    @SerializedName("data")
    private LocalData mData;

    public SubscribeForEventsRequest(short eventsType) {
        super("v1/marketInfo/subscribeForEvents");
        mData = new LocalData();
        mData.mEventsType = eventsType;
    }
}
