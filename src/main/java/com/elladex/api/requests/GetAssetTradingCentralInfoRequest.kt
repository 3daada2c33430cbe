/*
 * Request for the v1/assets/getAssetTradingCentralInfo path whose data object carries a symbol and
 * a locale.
 */
package com.elladex.api.requests

class GetAssetTradingCentralInfoRequest(symbol: String, locale: String) : ConnectorRequest("v1/assets/getAssetTradingCentralInfo") {
    val data: LocalData = LocalData(symbol, locale)

    data class LocalData(
            val symbol: String,
            val locale: String
    )
}
