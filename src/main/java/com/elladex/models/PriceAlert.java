/*
 * Models a price alert on a symbol at a target rate, read from JSON by Gson and passed between
 * Android components as a Parcelable. The public constructor sets only symbol and rate for a new
 * alert. Id, direction and status stay null until they arrive from JSON or a Parcel.
 */
package com.elladex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.PriceAlertDirection;
import com.elladex.models.enums.PriceAlertStatus;

public class PriceAlert implements Parcelable {

    @SerializedName("id")
    private String mId;

    @SerializedName("symbol")
    private String mSymbol;

    @SerializedName("direction")
    private PriceAlertDirection mDirection;

    @SerializedName("status")
    private PriceAlertStatus mStatus;

    @SerializedName("alertRate")
    private double mAlertRate;

    public PriceAlert(String symbol, double alertRate) {
        mSymbol = symbol;
        mAlertRate = alertRate;
    }

    public String getId() {
        return mId;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public PriceAlertDirection getDirection() {
        return mDirection;
    }

    public PriceAlertStatus getStatus() {
        return mStatus;
    }

    public double getAlertRate() {
        return mAlertRate;
    }

    public void setAlertRate(double rate) {
        mAlertRate = rate;
    }

    /**
     * Reads in the order writeToParcel writes. Direction and status share one try block, so if
     * either enum name is invalid, both fall back to AboveMarket and Canceled together.
     */
    private PriceAlert(Parcel in) {
        mId = in.readString();
        mSymbol = in.readString();
        try {
            mDirection = PriceAlertDirection.valueOf(in.readString());
            mStatus = PriceAlertStatus.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            mDirection = PriceAlertDirection.AboveMarket;
            mStatus = PriceAlertStatus.Canceled;
        }
        mAlertRate = in.readDouble();
    }

    public static final Creator<PriceAlert> CREATOR = new Creator<PriceAlert>() {
        @Override
        public PriceAlert createFromParcel(Parcel in) {
            return new PriceAlert(in);
        }

        @Override
        public PriceAlert[] newArray(int size) {
            return new PriceAlert[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mSymbol);
        // A null direction or status is written as AboveMarket or Canceled, the same defaults the
        // reader uses, so valueOf never receives a null name.
        dest.writeString((mDirection == null ? PriceAlertDirection.AboveMarket : mDirection).name());
        dest.writeString((mStatus == null ? PriceAlertStatus.Canceled : mStatus).name());
        dest.writeDouble(mAlertRate);
    }
}
