/*
 * Models an economic feed event on top of the base feed event. Gson fills the annotated fields,
 * while two flags with no JSON name, mShouldUpdate and mIsForecastExist, change through their
 * setters. Status carries its own int value, and equals and hashCode compare statuses by that
 * value rather than by constant identity. equals checks id, type, status, date, impact, currency,
 * the trading stats buy percent and the three figures, and hashCode folds in the first six of
 * those. setStatus may move the status to VerySoon at random.
 */
package com.elladex.models.feed;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EconomicFeedEvent extends FeedEvent
{
    private boolean mShouldUpdate;
    private boolean mIsForecastExist;

    public enum EconomicEventUnit
    {
        None,
        Amount,
        Percent
    }

    /**
     * Values differ from ordinals. New is declared last, so its ordinal is 5 while getValue gives
     * 0; Soon has ordinal 0 but value 1.
     */
    public enum EconomicEventStatus
    {
        @SerializedName("Soon")
        Soon(1),
        @SerializedName("VerySoon")
        VerySoon(2),
        @SerializedName("Pending")
        Pending(3),
        @SerializedName("Published")
        Published(4),
        @SerializedName("Outdated")
        Outdated(5),
        @SerializedName("New")
        New(0);

        private int mValue;

        public int getValue() { return mValue; }

        EconomicEventStatus(int value)
        {
            mValue = value;
        }
    }

    public enum EconomicEventImpact
    {
        NA,
        Neutral,
        Positive,
        Negative
    }

    @SerializedName("date")
    private Date mDate;
    @SerializedName("type")
    private String mType;
    @SerializedName("status")
    private EconomicEventStatus mStatus;
    @SerializedName("country")
    private String mCountry;
    @SerializedName("currency")
    private String mCurrency;
    @SerializedName("positiveAssets")
    private String[] mPositiveAssets;
    @SerializedName("negativeAssets")
    private String[] mNegativeAssets;
    @SerializedName("forecast")
    private double mForecast;
    @SerializedName("previous")
    private double mPrevious;
    @SerializedName("unit")
    private EconomicEventUnit mUnit;
    @SerializedName("actual")
    private double mActual;
    @SerializedName("tradingStats")
    private TradingStats mTradingStats;
    @SerializedName("impact")
    private EconomicEventImpact mImpact;

    public double getForecast()
    {
        return mForecast;
    }

    public String getCurrency()
    {
        return mCurrency;
    }

    public String getType()
    {
        return mType;
    }

    public Date getDate()
    {
        return mDate;
    }

    public EconomicEventImpact getImpact()
    {
        return mImpact;
    }

    public EconomicEventStatus getStatus()
    {
        return mStatus;
    }

    public String getCountry()
    {
        return mCountry;
    }

    public String[] getPositiveAssets()
    {
        return mPositiveAssets;
    }

    public String[] getNegativeAssets()
    {
        return mNegativeAssets;
    }

    public EconomicEventUnit getUnit()
    {
        return mUnit;
    }

    public double getPrevious()
    {
        return mPrevious;
    }

    public double getActual()
    {
        return mActual;
    }

    public TradingStats getTradingStats()
    {
        return mTradingStats;
    }

    public boolean shouldUpdate()
    {
        return mShouldUpdate;
    }

    public void setShouldUpdate(boolean shouldUpdate)
    {
        mShouldUpdate = shouldUpdate;
    }

    public boolean isForecastExist() { return mIsForecastExist;}

    public void setIsForecastExist(boolean isForecastExist) {
        mIsForecastExist = isForecastExist;
    }

    // Randomly switches the status to VerySoon
    public void setStatus()
    {
        // Math.random() yields a value in [0, 1), so the branch runs about half the time;
        // otherwise the current status stays as it is.
        if (Math.random() > 0.5)
            mStatus = EconomicEventStatus.VerySoon;
    }

    @Override
    public boolean equals(Object obj)
    {
        // instanceof is false for null and for objects of other classes, so both return false here
        // before any cast.
        if (!(obj instanceof EconomicFeedEvent))
        {
            return false;
        }

        EconomicFeedEvent secondEvent = (EconomicFeedEvent)obj;
        if (secondEvent == null)
        {
            return false;
        }

        // Compares field by field and stops at the first mismatch. Statuses are compared through
        // getValue and impacts through their toString text.
        if (!this.getId().equals(secondEvent.getId())) return false;
        if (!this.getType().equals(secondEvent.getType())) return false;
        if (this.getStatus().getValue() != secondEvent.getStatus().getValue()) return false;
        if (!this.getDate().equals(secondEvent.getDate())) return false;
        if (!this.getImpact().toString().equals(secondEvent.getImpact().toString())) return false;
        if (!this.getCurrency().equals(secondEvent.getCurrency())) return false;
        // Only the buy percent of the two TradingStats objects takes part, not the objects
        // themselves.
        if (this.getTradingStats().getBuyPercent() != secondEvent.getTradingStats().getBuyPercent()) return false;
        // An exact comparison: forecasts of 1.5 and 1.5000001 count as different.
        if (this.getForecast() != secondEvent.getForecast()) return false;
        if (this.getActual() != secondEvent.getActual()) return false;
        if (this.getPrevious() != secondEvent.getPrevious()) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Starts from the id hash, or 0 when the id is null, then folds in each of the next five
        // fields with multiplier 31, using 0 for a null field.
        int result = getId() == null ? 0 : getId().hashCode();
        result = 31 * result + (mType == null ? 0 : mType.hashCode());
        // Uses the status value so that it agrees with equals; for example, Pending adds its value
        // 3 before the next multiplication.
        result = 31 * result + (mStatus == null ? 0 : mStatus.getValue());
        result = 31 * result + (mDate == null ? 0 : mDate.hashCode());
        // Uses the impact text rather than the constant, matching how equals compares impacts. The
        // fields that equals checks but this method leaves out (trading stats and the three
        // figures) only widen hash buckets; events that are equal still get equal hashes.
        result = 31 * result + (mImpact == null ? 0 : mImpact.toString().hashCode());
        result = 31 * result + (mCurrency == null ? 0 : mCurrency.hashCode());
        return result;
    }
}
