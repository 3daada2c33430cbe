/*
 * Deserializes account status updates with a private Gson that knows the custom date adapter, then
 * sets mandatorySlTp by parsing the pipe-separated "mandatorySLTP" string.
 */
package com.elladex.gson.typeadapters

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.elladex.api.responses.AccountStatusUpdateResponseData
import java.lang.reflect.Type
import java.util.Date

object AccountStatusUpdateAdapter : JsonDeserializer<AccountStatusUpdateResponseData> {

    /**
     * This instance has only the date adapter registered, so calling fromJson inside deserialize
     * does not come back into this adapter.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Date::class.java, CustomDateTypeAdapter())
        .create()

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): AccountStatusUpdateResponseData =
        (gson.fromJson(json, typeOfT) as AccountStatusUpdateResponseData).apply {
            val jsonMandatory = json.asJsonObject["mandatorySLTP"] as JsonPrimitive
            // Example: "2|1|0" gives [2, 1, 0]; the first value is kept as a number and the next
            // two become true and false. Fewer than three parts, or a part that is not a number,
            // throws.
            val mandatorySlTpValues = jsonMandatory.asString.split("|").map { it.toInt() }
            mandatorySlTpValues.run {
                mandatorySlTp = AccountStatusUpdateResponseData.MandatorySlTpRequirements(
                    this[0], this[1] == 1, this[2] == 1
                )
            }
        }

}
