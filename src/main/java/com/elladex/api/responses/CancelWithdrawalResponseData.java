/*
 * Reads the canceled pending amount, which stays 0.0 if the key is absent.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;

public class CancelWithdrawalResponseData implements IResponseData {

    @SerializedName("canceledPendingAmount")
    private double mCanceledAmount;

    public double getCanceledAmount() {
        return mCanceledAmount;
    }
}
