/*
 * Represents an open or closed trading position parsed from JSON by Gson; it is Serializable so it
 * can be handled whole by Java serialization. Most getters return fields as parsed, and a few
 * derive values. The display id falls back to the plain id, and the amount picks the buy or sell
 * quantity by side. Stop-loss and take-profit each come as a number, a display string and an
 * amount-or-rate type, with a non-zero amount winning over the price. mShowEdited has no
 * @SerializedName and is set through setShowEdited.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.CloseReason;
import com.elladex.models.enums.OpenReason;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.models.enums.PositionStatus;
import com.elladex.ui.enums.AmountRateEnum;
import com.elladex.utils.MiscUtils;

import java.io.Serializable;

public class Position implements Serializable {

    @SerializedName("symbol")
    private String mSymbol;

    @SerializedName("GUID")
    private String mGUID;

    @SerializedName("displayId")
    private String mDisplayId;

    @SerializedName("side")
    private OrderSide mSide;

    @SerializedName("status")
    private PositionStatus mStatus;

    @SerializedName("price")
    private double mPrice;

    @SerializedName("closePrice")
    private double mClosePrice;

    @SerializedName("buyQuantity")
    private double mBuyQuantity;

    @SerializedName("sellQuantity")
    private double mSellQuantity;

    @SerializedName("openTimestamp")
    private String mOpenDate;

    @SerializedName("pnl")
    private double mPNL;

    @SerializedName("pnlConvertQuoteId")
    private String mPNLConvertQuoteId;

    private boolean mShowEdited = false;

    @SerializedName("closeReason")
    private CloseReason mCloseReason;

    @SerializedName("type")
    private OrderType mType;

    @SerializedName("openReason")
    private OpenReason mOpenReason;

    @SerializedName("stopLossPrice")
    private double mStopLossPrice;

    @SerializedName("stopLossAmount")
    private double mStopLossAmount;

    @SerializedName("takeProfitPrice")
    private double mTakeProfitPrice;

    @SerializedName("takeProfitAmount")
    private double mTakeProfitAmount;

    @SerializedName("sltpCurrency")
    private String mSltpCurrency;

    @SerializedName("closeTimestamp")
    private String mCloseDate;

    @SerializedName("maxFixedMarginAmount")
    private double mMaxFixedMarginAmount;

    @SerializedName("id")
    private String mId;


    public String getSymbol() {
        return mSymbol;
    }

    public String getGUID() {
        return mGUID;
    }

    public String getDisplayId() {
        // Uses mId when the response carried no displayId.
        return mDisplayId == null ? mId : mDisplayId;
    }

    public PositionStatus getStatus() {
        return mStatus;
    }

    public OrderSide getSide() {
        return mSide;
    }

    public double getPrice() {
        return mPrice;
    }

    public double getClosePrice() {
        return mClosePrice;
    }

    public String getOpenDate() {
        return mOpenDate;
    }

    public double getPNL() {
        return mPNL;
    }

    public void setPNL(double value) {
        mPNL = value;
    }

    public String getPNLConverteQuoteId() {
        return mPNLConvertQuoteId;
    }

    public void setPNLConverteQuoteId(String value) {
        mPNLConvertQuoteId = value;
    }

    public void setShowEdited(boolean value) {
        mShowEdited = value;
    }

    public boolean getShowEdited() {
        return mShowEdited;
    }

    public CloseReason getCloseReason() {
        return mCloseReason;
    }

    public OrderType getType() {
        return mType;
    }

    public OpenReason getOpenReason() {
        return mOpenReason;
    }

    public double getStopLossPrice() {
        return mStopLossPrice;
    }

    public double getStopLossAmount() {
        return mStopLossAmount;
    }

    public double getTakeProfitPrice() {
        return mTakeProfitPrice;
    }

    public double getTakeProfitAmount() {
        return mTakeProfitAmount;
    }

    public String getSltpCurrency() {
        return mSltpCurrency;
    }

    public String getCloseDate() {
        return mCloseDate;
    }

    public double getAmount() {
        // Any side other than Buy, including null, returns the sell quantity.
        return mSide == OrderSide.Buy ? mBuyQuantity : mSellQuantity;
    }

    /**
     * A non-zero amount takes priority; otherwise the price is returned, and 0 means neither is
     * set. For example, amount 50 with price 1.2 returns 50.
     */
    public double getStopLossValue() {
        if (mStopLossAmount != 0) {
            return mStopLossAmount;
        }
        return mStopLossPrice;
    }

    /**
     * Looks only at the price: a non-zero price means Rate, otherwise Amount, even when both price
     * and amount are zero.
     */
    public AmountRateEnum getStopLossType() {
        return mStopLossPrice != 0 ? AmountRateEnum.Rate : AmountRateEnum.Amount;
    }

    /**
     * Uses the same priority as getStopLossValue, but returns text. An amount is formatted through
     * MiscUtils.getDisplayValue with ValueType.ABC, a price through String.valueOf, and null
     * signals that neither is set.
     */
    public String getStopLoss() {
        if (mStopLossAmount != 0) {
            return MiscUtils.getDisplayValue(mStopLossAmount, MiscUtils.ValueType.ABC, false);
        }

        if (mStopLossPrice != 0) {
            return String.valueOf(mStopLossPrice);
        }

        return null;
    }

    /**
     * Mirrors getStopLoss for take profit, returning null when both amount and price are zero.
     */
    public String getTakeProfit() {
        if (mTakeProfitAmount != 0) {
            return MiscUtils.getDisplayValue(mTakeProfitAmount, MiscUtils.ValueType.ABC, false);
        }

        if (mTakeProfitPrice != 0) {
            return String.valueOf(mTakeProfitPrice);
        }

        return null;
    }

    public double getTakeProfitValue() {
        if (mTakeProfitAmount != 0) {
            return mTakeProfitAmount;
        }
        return mTakeProfitPrice;
    }

    public double getMaxFixedMarginAmount() {
        return mMaxFixedMarginAmount;
    }

    /**
     * Like getStopLossType, this depends only on the take-profit price being non-zero.
     */
    public AmountRateEnum getTakeProfitType() {
        return mTakeProfitPrice != 0 ? AmountRateEnum.Rate : AmountRateEnum.Amount;
    }
}
