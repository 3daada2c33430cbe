/*
 * Wraps a single economic feed event from the "event" key, returned as stored.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.feed.EconomicFeedEvent;

public class MarketInfoEventResponseData implements IResponseData {

    @SerializedName("event")
    private EconomicFeedEvent mEvent;

    public EconomicFeedEvent getEvent() {
        return mEvent;
    }

}
