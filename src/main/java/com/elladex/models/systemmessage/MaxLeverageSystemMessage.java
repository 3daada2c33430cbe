/*
 * Gson-mapped system message that adds two integer leverage values, read from JSON keys
 * "maxLeverage" and "currentMaxLeverage", to the inherited type and id.
 */
package com.elladex.models.systemmessage;

import com.google.gson.annotations.SerializedName;

public class MaxLeverageSystemMessage extends SystemMessage {

    @SerializedName("maxLeverage")
    private int mMaxLeverage;

    @SerializedName("currentMaxLeverage")
    private int mCurrentMaxLeverage;

    // ** GETTERS ** //

    public int getMaxLeverage() {
        return mMaxLeverage;
    }

    public int getCurrentMaxLeverage() {
        return mCurrentMaxLeverage;
    }
}
