/*
 * Reads the claimable bonus from the "amount" key as a float, 0 when missing.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;

public class ClaimBonusResponseData implements IResponseData {

    @SerializedName("amount")
    private float mClaimableAmount;

    public float getClaimableAmount() {
        return mClaimableAmount;
    }
}
