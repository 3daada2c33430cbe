/*
 * Converts a historical-data reply into a list of HistoricalPoint candles, parsing each entry's
 * timestamp as UTC and reading its open, close, low and high values as floats. A null or
 * non-object input, or one without "points", yields an empty list.
 */
package com.elladex.gson.typeadapters

import android.annotation.SuppressLint
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.elladex.api.responses.GetHistoricalDataResponseData
import com.elladex.models.HistoricalPoint
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class GetHistoricalDataResponseAdapter : JsonDeserializer<GetHistoricalDataResponseData> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): GetHistoricalDataResponseData {
        val points: MutableList<HistoricalPoint> = ArrayList()
        if (json != null && json.isJsonObject && json.asJsonObject.has("points")) {
            // A new formatter is built on each call because SimpleDateFormat keeps mutable state;
            // the pattern expects eight date digits, a space, then hours and minutes.
            @SuppressLint("SimpleDateFormat") val format = SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault())
            format.timeZone = TimeZone.getTimeZone("UTC")
            val points_json = json.asJsonObject["points"]
            for (point_json in points_json.asJsonArray) {
                // Each array element must be an object, or this cast throws; a timestamp that does
                // not match the pattern also throws.
                point_json as JsonObject
                val date = format.parse(point_json["dateTime"].asString)
                val open = point_json["open"].asFloat
                val close = point_json["close"].asFloat
                val low = point_json["low"].asFloat
                val high = point_json["high"].asFloat
                points.add(HistoricalPoint(date, open, close, low, high))
            }
        }
        return GetHistoricalDataResponseData(points)
    }
}
