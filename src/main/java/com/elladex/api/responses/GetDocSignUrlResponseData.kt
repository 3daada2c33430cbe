/*
 * Response carrying the URL returned for the GetDocSignUrl request.
 */
package com.elladex.api.responses

data class GetDocSignUrlResponseData(val url: String = "") : IResponseData
