/*
 * Lists recovery amounts as integers from the "recoveryAmounts" key; the getter returns null if
 * the key is missing.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EquityRecoveryAmountsResponseData implements IResponseData {

    @SerializedName("recoveryAmounts")
    private ArrayList<Integer> mRecoveryAmounts;

    public ArrayList<Integer> getRecoveryAmounts() {
        return mRecoveryAmounts;
    }
}
