/*
 * Wraps one int, buyPercent, read from JSON and replaceable through its setter;
 * EconomicFeedEvent.equals compares this value.
 */
package com.elladex.models.feed;

import com.google.gson.annotations.SerializedName;

public class TradingStats
{
    @SerializedName("buyPercent")
    private int mBuyPercent;

    public int getBuyPercent()
    {
        return mBuyPercent;
    }

    public void setBuyPercent(int buyPercent)
    {
        mBuyPercent = buyPercent;
    }
}
