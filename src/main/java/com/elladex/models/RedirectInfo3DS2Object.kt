/*
 * A 3DS2 redirect holding a url and an ftrID, sent with method "get" and no params unless others
 * are given.
 */
package com.elladex.models

import com.google.gson.annotations.SerializedName

class RedirectInfo3DS2Object(
    @SerializedName("url")
    val url: String,

    @SerializedName("ftrID")
    val ftrID: Int,

    @SerializedName("method")
    val method: String = "get",

    @SerializedName("params")
    val params: Map<String, String> = mapOf()
)
