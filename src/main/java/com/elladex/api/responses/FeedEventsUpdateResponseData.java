/*
 * Batch of feed events with the server time; unlike the boxed Long time in other payloads, this
 * one is a primitive long and reads 0 when absent.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.feed.FeedEvent;

import java.util.ArrayList;

public class FeedEventsUpdateResponseData implements IResponseData {

    @SerializedName("events")
    private ArrayList<FeedEvent> mEvents;

    @SerializedName("serverTime")
    private long mServerTime;

    public ArrayList<FeedEvent> getEvents() {
        return mEvents;
    }

    public long getServerTime() {
        return mServerTime;
    }

}
