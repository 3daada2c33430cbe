/*
 * Carries a Gson-mapped system message: a currency, an acknowledgement flag, an amount still to
 * deposit and a popup type.
 */
package com.elladex.models.systemmessage

import com.google.gson.annotations.SerializedName

data class TradingCentralRequirementSystemMessage(
    @SerializedName("currency")
    val currency: String,
    @SerializedName("isAcked")
    val isAcked: Boolean,
    @SerializedName("leftToDeposit")
    val leftToDeposit: Double,
    @SerializedName("popupType")
    val popupType: String
) : SystemMessage()
