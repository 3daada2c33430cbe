/*
 * Holds only the "userId" string read from the response. It is null when that key is absent.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;

public class UpdateFinancialInfoResponseData implements IResponseData{

    @SerializedName("userId") private String mUserId;

    public String getUserId() {
        return mUserId;
    }
}
