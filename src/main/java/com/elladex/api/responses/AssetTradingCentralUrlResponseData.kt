/*
 * Response holding the URL returned for the trading central URL request.
 */
package com.elladex.api.responses

data class AssetTradingCentralUrlResponseData(val url: String) : IResponseData
