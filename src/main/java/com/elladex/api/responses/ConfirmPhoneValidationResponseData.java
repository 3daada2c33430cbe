/*
 * Returns the bonus from the "bonus" key as a whole number, 0 if absent.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;

public class ConfirmPhoneValidationResponseData implements IResponseData {

    @SerializedName("bonus")
    private int mBonusAmount;

    public int getBonusAmount() {
        return mBonusAmount;
    }

}
