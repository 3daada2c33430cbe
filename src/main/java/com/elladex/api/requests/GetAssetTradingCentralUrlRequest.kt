/*
 * Request for the getAssetTradingCentralUrl path whose data object carries one symbol, which may
 * be null.
 */
package com.elladex.api.requests

class GetAssetTradingCentralUrlRequest(symbol: String?) : ConnectorRequest("v1/assets/getAssetTradingCentralUrl") {
    val data: LocalData = LocalData(symbol)

    data class LocalData(val symbol: String?)
}
