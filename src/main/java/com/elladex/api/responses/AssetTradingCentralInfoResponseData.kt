/*
 * Response holding a title and a growing flag for the trading central info request.
 */
package com.elladex.api.responses

data class AssetTradingCentralInfoResponseData(val title: String, val isGrowing: Boolean) : IResponseData
