/*
 * Carries an account snapshot filled by Gson: order and position counts, balance, free and used
 * margin, equity and equity level, open PNL, pending withdrawal, cashback and a close-to-tradeout
 * flag. The getters only read fields, while equals decides whether two snapshots match in the
 * figures it checks.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

public class AccountStatus{

    @SerializedName("orders")
    private int mOrderCount;

    @SerializedName("positions")
    private int mPositionCount;

    @SerializedName("balance")
    private double mBalance;

    @SerializedName("freeMargin")
    private double mFreeMargin;

    @SerializedName("usedMargin")
    private double mUsedMargin;

    @SerializedName("equity")
    private double mEquity;

    @SerializedName("equityLevel")
    private int mEquityLevel;

    @SerializedName("openPNL")
    private double mOpenPNL;

    @SerializedName("pendingWithdrawalAmount")
    private double mPendingWithdrawalAmount;

    @SerializedName("cashback")
    private double mCashback;

    @SerializedName("isCloseToTradeout")
    private boolean mIsCloseToTradeout;

    @Override
    public boolean equals(Object obj) {

        // The type test comes before the identity test; a null argument fails instanceof, so
        // equals(null) returns false.
        if ((obj instanceof AccountStatus) == false) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        AccountStatus serverAccountStatus = (AccountStatus) obj;

        // Each field is compared with exact != on its primitive value, so two balances that differ
        // only in the last floating-point bit count as different. The first mismatch returns
        // false, checking in this order: balance, free margin, used margin, equity, equity level,
        // open PNL, pending withdrawal, position count, order count.
        if (this.mBalance != serverAccountStatus.getBalance()) {
            return false;
        } else if (this.mFreeMargin != serverAccountStatus.getFreeMargin()) {
            return false;
        } else if (this.mUsedMargin != serverAccountStatus.getUsedMargin()) {
            return false;
        } else if (this.mEquity != serverAccountStatus.getEquity()) {
            return false;
        } else if (this.mEquityLevel != serverAccountStatus.getEquityLevel()) {
            return false;
        } else if (this.mOpenPNL != serverAccountStatus.getOpenPNL()) {
            return false;
        } else if (this.mPendingWithdrawalAmount != serverAccountStatus.mPendingWithdrawalAmount) {
            return false;
        }
        else if (this.mPositionCount != serverAccountStatus.getPositionCount()) {
            return false;
        }else if (this.mOrderCount != serverAccountStatus.getOrderCount()) {
            return false;
        } else {
            return true;
        }
    }

    // region getters

    /**
     * @return Account balance
     */
    public double getBalance() {
        return mBalance;
    }

    public double getCashback() {
        return mCashback;
    }

    /**
     * @return Account money available for trading
     */
    public double getFreeMargin() {
        return mFreeMargin;
    }

    /**
     * @return The margin locked for open orders / positions
     */
    public double getUsedMargin() {
        return mUsedMargin;
    }

    public double getEquity() {
        return mEquity;
    }

    public int getEquityLevel() {
        return mEquityLevel;
    }
    public double getOpenPNL() {
        return mOpenPNL;
    }

    public boolean getIsCloseToTradeout() {
        return mIsCloseToTradeout;
    }

    public double getPendingWithdrawalAmount() {
        return mPendingWithdrawalAmount;
    }

    /**
     * @return The counter of user's open positions
     */
    public int getPositionCount() {
        return mPositionCount;
    }

    /**
     * @return The counter of user's pending orders
     */
    public int getOrderCount() {
        return mOrderCount;
    }
    // endregion
}
