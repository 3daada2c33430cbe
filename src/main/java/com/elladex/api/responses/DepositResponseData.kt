/*
 * Deposit response carrying the resulting payment transaction and an optional redirect. Either one
 * is null when its key is absent from the JSON.
 */
package com.elladex.api.responses

import com.google.gson.annotations.SerializedName
import com.elladex.models.PaymentTransaction

class DepositResponseData(@SerializedName("transaction")
                          val paymentTransaction: PaymentTransaction?,
                          @SerializedName("redirect") val redirect: Redirect?
) : IResponseData {

    /**
     * Holds a target url, a method string, an isHidden flag and a list of name-value parameter
     * pairs.
     */
    class Redirect(@SerializedName("url")
                   val url: String,
                   @SerializedName("method")
                   val method: String,
                   @SerializedName("isHidden")
                   val isHidden: Boolean,
                   @SerializedName("params")
                   val params: ArrayList<Pair<String, String>>)
}
