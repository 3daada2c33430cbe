/*
 * Read-only model of one trader row parsed from JSON, giving rank, nickname, equity and a
 * "current" flag. Fields keep Java defaults (0, null, false) when a key is absent.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

public class TraderData {

    @SerializedName("rank")
    private int mRank;

    @SerializedName("nickname")
    private String mNickname;

    @SerializedName("equity")
    private double mEquity;

    @SerializedName("current")
    private boolean mCurrent;

    public int getRank() {
        return mRank;
    }

    public String getNickname() {
        return mNickname;
    }

    public double getEquity() {
        return mEquity;
    }

    public boolean getCurrent() {
        return mCurrent;
    }
}
