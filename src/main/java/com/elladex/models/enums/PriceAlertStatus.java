/*
 * Three constants whose Gson names are pinned to Active, Closed and Canceled, matching their
 * current spelling.
 */
package com.elladex.models.enums;

import com.google.gson.annotations.SerializedName;

public enum PriceAlertStatus
{
    @SerializedName("Active")
    Active,
    @SerializedName("Closed")
    Closed,
    @SerializedName("Canceled")
    Canceled
}
