/*
 * Holds one instrument's price snapshot that Gson fills from JSON keys such as symbol, bid, ask
 * and pctChange, with most prices kept as raw strings. The numeric getters parse those strings
 * when called and fall back to fixed defaults when a field is empty or null. changeState records
 * the direction of the latest move from the sign of a number the caller supplies.
 */
package com.elladex.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Quote {

    @SerializedName("symbol")
    private String mSymbol;

    @SerializedName("pctChange")
    private float mChangePercentage;

    @SerializedName("GUID")
    private String mGUID;

    @SerializedName("open")
    private String mOpen;

    @SerializedName("bid")
    private String mBid;

    @SerializedName("ask")
    private String mAsk;

    @SerializedName("mid")
    private String mMid;

    @SerializedName("high")
    private String mHigh;

    @SerializedName("low")
    private String mLow;

    @SerializedName("longVolume")
    private String mLongVolume;

    @SerializedName("shortVolume")
    private String mShortVolume;

    @SerializedName("bc2abc")
    private String mBc2Abc;

    @SerializedName("nbc2abc")
    private String mNbc2Abc;

    /**
     * Starts as NO_CHANGES and is changed through changeState.
     */
    private ChangingState mChangingState = ChangingState.NO_CHANGES;

    public String getSymbol() {
        return mSymbol;
    }

    public String getGUID() {
        return mGUID;
    }

    public String getOpen() {
        return mOpen;
    }

    public String getBid() {
        return mBid;
    }

    public String getAsk() {
        return mAsk;
    }

    public String getMid() {
        return mMid;
    }

    public String getHigh() {
        return mHigh;
    }

    public String getLow() {
        return mLow;
    }

    /**
     * An empty or null value is replaced by "15" and stored, so later calls see that default. The
     * value is rounded to the nearest int, so "42.5" gives 43. A non-numeric string throws
     * NumberFormatException.
     */
    public int getLongVolume() {
        if(TextUtils.isEmpty(mLongVolume)){
            mLongVolume = "15";
        }

        return Math.round(Float.valueOf(mLongVolume));
    }

    /**
     * Works like getLongVolume but defaults to "85", which is also written back into the field.
     */
    public int getShortVolume() {
        if(TextUtils.isEmpty(mShortVolume)){
            mShortVolume = "85";
        }
        return Math.round(Float.valueOf(mShortVolume));
    }

    public void setShortVolume(String shortVolume) {
        this.mShortVolume = shortVolume;
    }

    /**
     * Returns 1.0 when the string is empty or null, otherwise the parsed value. Unlike the volume
     * getters, the field itself is left unchanged.
     */
    public double getBc2AbcValue() {
        return TextUtils.isEmpty(mBc2Abc)?1.0:Double.parseDouble(mBc2Abc);
    }

    public double getNbc2AbcValue() {
        return TextUtils.isEmpty(mNbc2Abc)?1.0:Double.parseDouble(mNbc2Abc);
    }

    public float getChangePercentage() {
        return mChangePercentage;
    }

    public enum ChangingState {
        INCREASED, DECREASED, NO_CHANGES
    }

    public ChangingState getChangingState() {
        return mChangingState;
    }

    /**
     * An empty or null bid gives 0.0 instead of throwing. The ask and mid getters below follow the
     * same rule.
     */
    public double getBidValue() {
        return !TextUtils.isEmpty(mBid) ? Double.valueOf(mBid) : 0.0;
    }

    public double getAskValue() {
        return !TextUtils.isEmpty(mAsk) ? Double.valueOf(mAsk) : 0.0;
    }

    public double getMidValue() {
        return !TextUtils.isEmpty(mMid) ? Double.valueOf(mMid) : 0.0;
    }

    /**
     * Only the sign matters: 0.3 gives INCREASED, -2 gives DECREASED, and 0 or NaN gives
     * NO_CHANGES because both comparisons fail.
     */
    public void changeState(double stateSign) {
        if (stateSign > 0) {
            mChangingState = ChangingState.INCREASED;
        } else if (stateSign < 0) {
            mChangingState = ChangingState.DECREASED;
        } else {
            mChangingState = ChangingState.NO_CHANGES;
        }
    }
}
