/*
 * Adds to a crowd insight event one float read from percentChange, which stays 0 when the key is
 * absent.
 */
package com.elladex.models.feed;

import com.google.gson.annotations.SerializedName;

public class AssetVolumeFeedEvent extends CrowdInsightFeedEvent
{
    @SerializedName("percentChange")
    private float mPercentChange;

    public float getPercentChange()
    {
        return mPercentChange;
    }
}
