/*
 * Gson reads and writes each of the four statuses under a JSON name spelled the same as the
 * constant, so renaming a constant leaves its wire form unchanged.
 */
package com.elladex.models.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Used to indicate Position type.
 */

public enum PositionStatus
{
    @SerializedName("Pending")
    Pending,
    @SerializedName("Open")
    Open,
    @SerializedName("Closed")
    Closed,
    @SerializedName("Canceled")
    Canceled
}
