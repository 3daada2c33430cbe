/*
 * Holds one trade order that is mapped to JSON keys through Gson and passed between Android
 * components as a Parcelable. The short constructor sets only type and account. The full
 * constructor chains to it and then fills in symbol, side, quantity, price and quote. Setters add
 * price, stop-loss, take-profit and PnL data afterwards. writeToParcel and the Parcel constructor
 * must keep the same field order, or a round trip restores values onto the wrong fields.
 */
package com.elladex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;

public class Order implements Parcelable {

    @SerializedName("symbol")
    private String mSymbol;

    @SerializedName("side")
    private OrderSide mSide = OrderSide.None;

    @SerializedName("quantity")
    private double mQuantity;

    @SerializedName("price")
    private double mPrice;

    @SerializedName("type")
    private OrderType mType = OrderType.Market;

    @SerializedName("pnl")
    private double mPNL;

    @SerializedName("pnlCurrency")
    private String mPNLCurrency;

    @SerializedName("quoteGUID")
    private String mQuoteGUID;

    @SerializedName("accountGUID")
    private String mAccountGUID;

    @SerializedName("stopLossPrice")
    private double mStopLossPrice;

    @SerializedName("stopLossAmount")
    private double mStopLossAmount;

    @SerializedName("takeProfitPrice")
    private double mTakeProfitPrice;

    @SerializedName("takeProfitAmount")
    private double mTakeProfitAmount;

    @SerializedName("sltpCurrency")
    private String mSLTPCurrency;

    @SerializedName("pnlConvertQuoteId")
    private String mPnlConvertQuoteId;

    public Order(OrderType type, String accountGUID) {
        mType = type;
        mAccountGUID = accountGUID;
    }

    public Order(String symbol, OrderType type, OrderSide side, double quantity, double price, String quoteGUID, String accountGUID) {
        this(type, accountGUID);

        mSymbol = symbol;
        mSide = side;
        mQuantity = quantity;
        mPrice = price;
        mQuoteGUID = quoteGUID;
    }

    public void setSymbol(String symbol) {
        mSymbol = symbol;
    }

    public void setQuoteGUID(String val) {
        mQuoteGUID = val;
    }

    public void setQuantity(double val) {
        mQuantity = val;
    }

    public void setStopLossPrice(double value) {
        mStopLossPrice = value;
    }

    public void setTakeProfitPrice(double value) {
        mTakeProfitPrice = value;
    }

    public void setStopLossAmount(double value) {
        mStopLossAmount = value;
    }

    public void setTakeProfitAmount(double value) {
        mTakeProfitAmount = value;
    }

    public void setSLTPCurrency(String value) {
        mSLTPCurrency = value;
    }

    public void setPnlConvertQuoteId(String QuoteId) {
        mPnlConvertQuoteId = QuoteId;
    }

    public void setPrice(double value) {
        mPrice = value;
    }

    public void setPNL(double value) {
        mPNL = value;
    }

    public void setPNLCurrency(String value) {
        mPNLCurrency = value;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public OrderSide getSide() {
        return mSide;
    }

    public double getQuantity() {
        return mQuantity;
    }

    public double getPrice() {
        return mPrice;
    }

    public OrderType getType() {
        return mType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * read without the matching write shifts every later value onto the wrong field.
     */
    public Order(Parcel in) {
        mSymbol = in.readString();
        // Side and type share one try block, so if either stored name is not a constant of its
        // enum, both fall back to None and Market. For example, a null type is written as "" and
        // valueOf("") throws, which resets the side as well.
        try {
            mSide = OrderSide.valueOf(in.readString());
            mType = OrderType.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            mSide = OrderSide.None;
            mType = OrderType.Market;
        }
        mQuantity = in.readDouble();
        mPrice = in.readDouble();
        mPNL = in.readDouble();
        mPNLCurrency = in.readString();
        mQuoteGUID = in.readString();
        mAccountGUID = in.readString();
        mStopLossPrice = in.readDouble();
        mStopLossAmount = in.readDouble();
        mTakeProfitPrice = in.readDouble();
        mTakeProfitAmount = in.readDouble();
        mSLTPCurrency = in.readString();
        mPnlConvertQuoteId = in.readString();
    }

    /**
     * Android looks up this static field to rebuild Order instances from a Parcel; it delegates to
     * the public Parcel constructor.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSymbol);
        // A null side is written as the name of None, so the reader always gets a name that
        // valueOf accepts.
        dest.writeString((mSide == null ? OrderSide.None : mSide).name());
        // A null type is written as an empty string, which the Parcel constructor cannot parse and
        // turns into its Market fallback.
        dest.writeString(mType == null ? "" : mType.name());
        dest.writeDouble(mQuantity);
        dest.writeDouble(mPrice);
        dest.writeDouble(mPNL);
        dest.writeString(mPNLCurrency);
        dest.writeString(mQuoteGUID);
        dest.writeString(mAccountGUID);
        dest.writeDouble(mStopLossPrice);
        dest.writeDouble(mStopLossAmount);
        dest.writeDouble(mTakeProfitPrice);
        dest.writeDouble(mTakeProfitAmount);
        dest.writeString(mSLTPCurrency);
        dest.writeString(mPnlConvertQuoteId);
    }
}
