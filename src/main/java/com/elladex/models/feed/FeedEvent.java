/*
 * Abstract base for the feed event classes. It holds the id, group, creation time and last update
 * that Gson fills from JSON, plus a highlight flag with no JSON name. Group constants are read
 * from the JSON strings 1, 2 and 4.
 */
package com.elladex.models.feed;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public abstract class FeedEvent
{
    public enum Group
    {
        @SerializedName("1")
        TradingSignals,
        @SerializedName("2")
        EconomicEvents,
        @SerializedName("4")
        CrowdInsight
    }

    /**
     * Starts false and is read and written through shouldHighlight and setShouldHighlight.
     */
    private boolean mShouldHighlight = false;
    @SerializedName("id")
    private String mId;
    @SerializedName("group")
    private Group mGroup;
    @SerializedName("creationTime")
    private Date mCreationTime;
    @SerializedName("lastUpdate")
    private Date mLastUpdate;

    public Group getGroup()
    {
        return mGroup;
    }

    public String getId()
    {
        return mId;
    }

    public Date getCreationTime()
    {
        return mCreationTime;
    }

    public Date getLastUpdate()
    {
        return mLastUpdate;
    }

    public void setShouldHighlight(boolean shouldHighlight)
    {
        mShouldHighlight = shouldHighlight;
    }

    public boolean shouldHighlight()
    {
        return mShouldHighlight;
    }
}
