/*
 * Distance-rate limits for take-profit, stop-loss and limit orders, plus a cashback rate and TP/SL
 * factors, filled by Gson. The private setters make every value read-only to other code. Any key
 * absent from the JSON stays at 0.
 */
package com.elladex.models

import com.google.gson.annotations.SerializedName

class TradingSettings {
    @SerializedName("tpMinDistanceRate")
    var takeProfitMinDistanceRate = 0.00f
        private set

    @SerializedName("tpMaxDistanceRate")
    var takeProfitMaxDistanceRate = 0.00f
        private set

    @SerializedName("slMinDistanceRate")
    var stopLossMinDistanceRate = 0.00f
        private set

    @SerializedName("slMaxDistanceRate")
    var stopLossMaxDistanceRate = 0.00f
        private set

    @SerializedName("limitMaxDistanceRate")
    var limitMaxDistanceRate = 0.00f
        private set

    @SerializedName("limitMinDistanceRate")
    var limitMinDistanceRate = 0.00f
        private set

    @SerializedName("cashbackRate")
    var cashbackRate = 0.00f
        private set

    @SerializedName("maxTPFactorM")
    var maxTpFactorM = 0.00
        private set

    /**
     * Unlike the M factors, the K factors default to 10.0 when absent and are declared val, so
     * only deserialization changes them.
     */
    @SerializedName("maxTPFactorK")
    val maxTpFactorK = 10.00

    @SerializedName("maxSLFactorM")
    var maxSlFactorM = 0.00
        private set

    @SerializedName("maxSLFactorK")
    val maxSlFactorK = 10.00

}
