package com.elladex.models.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Used to indicate order side.
 */

public enum OrderSide
{
    /**
     * None is read and written as an empty string; Buy and Sell use their names.
     */
    @SerializedName("")
    None,
    Buy,
    Sell
}
