/*
 * Two constants whose Gson names are pinned to their current spelling, AboveMarket and
 * BelowMarket.
 */
package com.elladex.models.enums;

import com.google.gson.annotations.SerializedName;

public enum PriceAlertDirection
{
    @SerializedName("AboveMarket")
    AboveMarket,
    @SerializedName("BelowMarket")
    BelowMarket
}
