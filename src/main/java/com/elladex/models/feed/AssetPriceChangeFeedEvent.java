package com.elladex.models.feed;

import com.google.gson.annotations.SerializedName;

/**
 * Feed event for Asset Price Change type of CrowdInsight feed.
 */
public class AssetPriceChangeFeedEvent extends CrowdInsightFeedEvent {

    /**
     * Read from the "percentChange" key.
     */
    @SerializedName("percentChange")
    private float mPercentChange;

    public float getPercentChange()
    {
        return mPercentChange;
    }
}
