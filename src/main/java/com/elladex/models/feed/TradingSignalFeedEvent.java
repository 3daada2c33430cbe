/*
 * Adds to the base feed event the signal fields Gson reads from JSON; price, take profit and stop
 * loss are kept as strings exactly as received. Two animation flags with no JSON name sit beside
 * them: mShouldAnimate, read by shouldAnimate, and the field setIsAnimated, read by IsAnimated.
 * Both start false and each has its own setter.
 */
package com.elladex.models.feed;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.OrderSide;

import java.util.Date;

public class TradingSignalFeedEvent extends FeedEvent
{
    @SerializedName("active")
    private boolean mIsActive;
    @SerializedName("symbol")
    private String mSymbol;
    @SerializedName("action")
    private OrderSide mAction;
    @SerializedName("expirationDate")
    private Date mExpirationDate;
    @SerializedName("price")
    private String mPrice;
    @SerializedName("takeProfit")
    private String mTakeProfit;
    @SerializedName("stopLoss")
    private String mStopLoss;
    private boolean mShouldAnimate = false;
    /**
     * A boolean written by the method setIsAnimated(boolean) and returned by IsAnimated(), kept
     * separate from mShouldAnimate.
     */
    private boolean setIsAnimated = false;

    public boolean isActive()
    {
        return mIsActive;
    }

    public String getSymbol()
    {
        return mSymbol;
    }

    public OrderSide getAction()
    {
        return mAction;
    }

    public Date getExpirationDate()
    {
        return mExpirationDate;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public String getTakeProfit()
    {
        return mTakeProfit;
    }

    public String getStopLoss()
    {
        return mStopLoss;
    }

    public void setShouldAnimate(boolean shouldAnimate)
    {
        mShouldAnimate = shouldAnimate;
    }

    public boolean shouldAnimate()
    {
        return mShouldAnimate;
    }

    public void setIsAnimated(boolean isAnimated)
    {
        setIsAnimated = isAnimated;
    }

    public boolean IsAnimated()
    {
        return setIsAnimated;
    }
}
