/*
 * Builds a DepositResponseData from a deposit reply in which both the transaction and the redirect
 * block are optional; each becomes null when its key is absent. The transaction is handed back to
 * the surrounding Gson context. The redirect is read field by field into a Redirect holding the
 * URL, method, hidden flag and form parameters in order.
 */
package com.elladex.gson.typeadapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.elladex.api.responses.DepositResponseData
import com.elladex.models.PaymentTransaction
import java.lang.reflect.Type

object DepositResponseAdapter : JsonDeserializer<DepositResponseData> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): DepositResponseData {
        // Only the key's presence is checked, so a JSON null stored under "transaction" is still
        // passed on to the context.
        val transaction =
            if (json.asJsonObject.has("transaction")) {
                context.deserialize<PaymentTransaction>(
                    json.asJsonObject.get("transaction"),
                    PaymentTransaction::class.java
                )
            } else null

        val redirect =
            if (json.asJsonObject.has("redirect")) {
                with(json.asJsonObject.get("redirect").asJsonObject) {
                    val redirectUrl = getAsJsonPrimitive("url").asString
                    val redirectMethod = getAsJsonPrimitive("method").asString
                    // url, method and isHidden are required inside a redirect; if any of them is
                    // missing, getAsJsonPrimitive yields null and reading its value throws.
                    val isHidden = getAsJsonPrimitive("isHidden").asBoolean
                    val params = arrayListOf<Pair<String, String>>()
                    // params may be absent or JSON null, and then the list stays empty. Pairs keep
                    // the key order of the JSON object, and each value must be a primitive.
                    if (has("params") && !get("params").isJsonNull)
                        getAsJsonObject("params").run {
                            for (k in this.keySet()) {
                                val v = getAsJsonPrimitive(k).asString
                                params.add(k to v)
                            }
                        }
                    DepositResponseData.Redirect(
                        url = redirectUrl,
                        method = redirectMethod,
                        isHidden = isHidden,
                        params = params
                    )
                }
            } else null

        return DepositResponseData(paymentTransaction = transaction, redirect = redirect)
    }
}
