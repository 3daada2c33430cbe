/*
 * Holds the user account data that Gson reads. Each property is bound to the JSON key of the same
 * name, and hash is read as a Long.
 */
package com.elladex.models

import com.google.gson.annotations.SerializedName

class User(
    @SerializedName("username")
    val username: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("currencySymbol")
    val currencySymbol: String,
    @SerializedName("shouldApproveRiskStatement")
    val shouldApproveRiskStatement: Boolean,
    @SerializedName("hash")
    val hash: Long
)
