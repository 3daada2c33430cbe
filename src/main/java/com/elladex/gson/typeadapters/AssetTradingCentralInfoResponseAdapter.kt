/*
 * Pulls a headline and a trend direction out of an asset info reply whose "event" field holds a
 * JSON document encoded as a string. The string is unescaped, parsed a second time, and read down
 * a fixed chain of nested objects, so any missing step throws.
 */
package com.elladex.gson.typeadapters

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.elladex.api.responses.AssetTradingCentralInfoResponseData
import java.lang.reflect.Type

object AssetTradingCentralInfoResponseAdapter :
    JsonDeserializer<AssetTradingCentralInfoResponseData> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): AssetTradingCentralInfoResponseData {
        val jEvent = json.asJsonObject["event"] as JsonPrimitive
        val jsonString = jEvent
            .asString
            .replace("\\\"", "\"")

        val jTrend = Gson().fromJson<JsonObject>(jsonString, JsonObject::class.java)
            .getAsJsonObject("items")
            .getAsJsonObject("article")
            .getAsJsonObject("analysis")
            .getAsJsonObject("content")
        val title = (jTrend["story"].asJsonObject["title"] as JsonPrimitive).asString

        val chartLevels = (jTrend["header"] as JsonObject)["option"]
            .asJsonObject["chartlevels"] as JsonObject
        val pivot = (chartLevels["pivot"] as JsonPrimitive).asFloat
        val last = (chartLevels["last"] as JsonPrimitive).asFloat

        // The trend counts as growing only when last is strictly above pivot: pivot 1.20 and last
        // 1.25 give true, and equal values give false.
        return AssetTradingCentralInfoResponseData(
            title = title,
            isGrowing = pivot < last
        )
    }
}
