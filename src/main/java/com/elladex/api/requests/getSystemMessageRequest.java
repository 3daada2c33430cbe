/*
 * Fetches a system message of one SystemMessageType. The triggerEvent flag travels alongside it in
 * the "data" holder, and both are set once in the constructor.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.SystemMessageType;

public class getSystemMessageRequest extends ConnectorRequest {
    private class LocalData {

        @SerializedName("type")
        private SystemMessageType mType;
        @SerializedName("triggerEvent")
        private boolean mtriggerEvent;

    }

    @SerializedName("data")
    private LocalData mData;

    public getSystemMessageRequest(SystemMessageType type, boolean triggerEvent) {
        super("v1/tradingApp/getSystemMessage");
        mData = new LocalData();
        mData.mType = type;
        mData.mtriggerEvent = triggerEvent;
    }

}
