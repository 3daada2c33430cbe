/*
 * Response wrapping the historical points read from the points key; the property is mutable.
 */
package com.elladex.api.responses

import com.google.gson.annotations.SerializedName
import com.elladex.models.HistoricalPoint

class GetHistoricalDataResponseData(@SerializedName("points") var points: List<HistoricalPoint>) : IResponseData
