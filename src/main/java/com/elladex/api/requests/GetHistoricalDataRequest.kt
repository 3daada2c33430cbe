/*
 * Request for historical market data that packs symbol, interval type, bar count and an optional
 * end time into one nested object. That object is serialized under the data key.
 */
package com.elladex.api.requests

import com.google.gson.annotations.SerializedName

class GetHistoricalDataRequest(symbol: String,
                               intervalType: String,
                               barCount: Int,
                               endDateTime: String?): ConnectorRequest("v1/marketData/getHistoricalData") {

    /**
     * Private, yet still serialized, because Gson reads fields by reflection whatever their
     * visibility.
     */
    @SerializedName("data")
    private val data: LocalData = LocalData(symbol, intervalType, barCount, endDateTime)

    /**
     * endDateTime may be null, and by default Gson leaves null fields out of the JSON.
     */
    inner class LocalData(
            @SerializedName("symbol") val symbol: String,
            @SerializedName("intervalType") val intervalType: String,
            @SerializedName("barCount") val barCount: Int,
            @SerializedName("endDateTime") val endDateTime: String?)
}
