package com.elladex.models.feed;

import com.google.gson.annotations.SerializedName;

/**
 * Feed event for Buy Sell Change type of CrowdInsight feed.
 */
public class BuySellChangeFeedEvent extends CrowdInsightFeedEvent {
    /**
     * Read from the "trendReversal" key.
     */
    @SerializedName("trendReversal")
    private boolean mTrendReversal;

    public boolean getTrendReversal()
    {
        return mTrendReversal;
    }
}
