package com.elladex.models.feed;

import com.google.gson.annotations.SerializedName;

/**
 * Feed event for Asset Activity type of CrowdInsight feed.
 */
public class AssetActivityFeedEvent extends CrowdInsightFeedEvent
{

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
