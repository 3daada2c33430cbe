/*
 * Gson deserializer that picks the regulator text for the current client from a common-data reply.
 * It looks up the client's regulation id in "regulationsList" and falls back to the "DEFAULT"
 * entry when that id is absent. It then reads the "regulatedBy" and "title" strings for the
 * current locale. If the list or the locale entry is missing, both strings stay empty.
 */
package com.elladex.gson.typeadapters

import android.content.Context
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.elladex.api.responses.GetCommonDataResponseData
import com.elladex.managers.DataManager
import com.elladex.managers.StateManager
import java.lang.reflect.Type
import kotlin.jvm.Throws

class GetCommonDataTypeAdapter(private val androidContext: Context) :
    JsonDeserializer<GetCommonDataResponseData?> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): GetCommonDataResponseData {
        val dataManager = DataManager.getInstance(androidContext)
        val clientRegulation = dataManager.clientRegulation
        // JSON object keys are strings, so the regulation value is turned into text; for example,
        // a value of 3 is looked up as "3".
        val regulationId = "$clientRegulation"
        val locale = StateManager.getInstance(androidContext).getLocaleString(androidContext)
        var equalsRegulatedBy: String = ""
        var equalsInfoTitle: String = ""
        if (json.isJsonObject && json.asJsonObject.has("regulationsList")) {
            val regulationsListJson: JsonObject = json.asJsonObject.getAsJsonObject("regulationsList")
            val regulationJson: JsonObject
            if (regulationsListJson.has(regulationId)) {
                regulationJson = regulationsListJson.getAsJsonObject(regulationId)
            } else {
                // The list is expected to hold a "DEFAULT" entry whenever the client's id is
                // absent; otherwise this yields nothing and the next step fails.
                regulationJson = regulationsListJson.getAsJsonObject("DEFAULT")
            }
            // When the locale has no entry, both strings stay empty rather than falling back to
            // another language.
            if (regulationJson.has(locale)) {
                val regulatedByJson: JsonObject = regulationJson.getAsJsonObject(locale)
                equalsRegulatedBy = regulatedByJson.get("regulatedBy").asString
                equalsInfoTitle = regulatedByJson.get("title").asString
            }
        }
        return GetCommonDataResponseData(equalsRegulatedBy, equalsInfoTitle)
    }
}
