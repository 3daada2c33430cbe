/*
 * Extends the base feed event with the fields shared by crowd insight events; Gson fills them from
 * their SerializedName keys and getters read them. Trend direction starts as Buy, so an event
 * whose JSON lacks trendDirection still reports Buy. Trend percentage and direction are the only
 * fields here with setters, letting code overwrite them after parsing.
 */
package com.elladex.models.feed;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.CrowdInsightType;
import com.elladex.models.enums.OrderSide;

/**
 * Feed event for CrowdInsight type of feed.
 */
public class CrowdInsightFeedEvent extends FeedEvent
{
    @SerializedName("type")
    private CrowdInsightType mType;
    @SerializedName("trendDirection")
    private OrderSide mTrendDirection = OrderSide.Buy;
    @SerializedName("trendPercentage")
    private int mTrendPercentage;
    @SerializedName("timeframe")
    private long mTimeframe;
    @SerializedName("symbol")
    private String mSymbol;

    public CrowdInsightType getType()
    {
        return mType;
    }

    public OrderSide getTrendDirection()
    {
        return mTrendDirection;
    }

    public int getTrendPercentage()
    {
        return mTrendPercentage;
    }

    public long getTimeframe()
    {
        return mTimeframe;
    }

    public String getSymbol()
    {
        return mSymbol;
    }

    /**
     * Sets trend percentage.
     */
    public void setTrendPercentage(int percentage)
    {
        this.mTrendPercentage = percentage;
    }

    /**
     * Sets trend direction.
     */
    public void setTrendDirection(OrderSide direction)
    {
        this.mTrendDirection = direction;
    }
}
