/*
 * Holds the GUID and symbol of a limit order as read by Gson, exposed through read-only getters.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

public class LimitOrder {

    @SerializedName("GUID")
    private String mGUID;

    @SerializedName("symbol")
    private String mSymbol;

    public String getSymbol(){
        return mSymbol;
    }

    public String getGUID(){
        return mGUID;
    }

}
