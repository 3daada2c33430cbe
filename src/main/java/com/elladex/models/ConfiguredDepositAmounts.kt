/*
 * Deposit limits parsed by Gson: a minimum, an e-wallet maximum, and card total and maximum
 * amounts, each 0.0 when its key is missing.
 */
package com.elladex.models

import com.google.gson.annotations.SerializedName

data class ConfiguredDepositAmounts(

    @SerializedName("min")
    var minAmount: Double =0.0,


    @SerializedName("max")
    var maxEwalletAmount: Double =0.0,


    @SerializedName("totalDepositCCAmount")
    var totalDepositCCAmount:Double=0.0,

    @SerializedName("maxDepositCCAmount")
    var maxDepositCCAmount: Double =0.0,


    )
