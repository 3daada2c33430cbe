/*
 * Gson maps the JSON code and message onto these nullable fields.
 */
package com.elladex.api

import com.google.gson.annotations.SerializedName

data class ConnectorError(
    @SerializedName("code")
    var code: String? = null,

    @SerializedName("message")
    var message: String? = null
)
