/*
 * One price bar, holding a timestamp plus open, close, low and high values, each read from the key
 * named on its field.
 */
package com.elladex.models

import com.google.gson.annotations.SerializedName

import java.util.Date

class HistoricalPoint(
    @SerializedName("dateTime")
    val dateTime: Date,

    @SerializedName("open")
    val open: Float,

    @SerializedName("close")
    val close: Float,

    @SerializedName("low")
    val low: Float,

    @SerializedName("high")
    val high: Float
)
