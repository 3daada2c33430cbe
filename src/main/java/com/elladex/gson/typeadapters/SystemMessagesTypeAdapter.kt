/*
 * Deserializes a system-messages response that arrives either as an object holding a
 * "systemMessages" array or as a bare array, picking a SystemMessage subclass for each element
 * from its "type" string. Each element goes back through Gson's context, so that class's own
 * adapters or reflective mapping fill its fields. Any other top-level shape is logged and yields
 * an empty SystemMessagesResponseData instead of throwing.
 */
package com.elladex.gson.typeadapters

import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.elladex.api.responses.SystemMessagesResponseData
import com.elladex.models.enums.SystemMessageType
import com.elladex.models.systemmessage.MaxLeverageSystemMessage
import com.elladex.models.systemmessage.ReferAFriendModalSystemMessage
import com.elladex.models.systemmessage.ReferAFriendReleasedSystemMessage
import com.elladex.models.systemmessage.SystemMessage
import com.elladex.models.systemmessage.TradingCentralRequirementSystemMessage
import java.lang.reflect.Type

object SystemMessagesTypeAdapter : JsonDeserializer<SystemMessagesResponseData> {

    override fun deserialize(json: JsonElement, typeOfSrc: Type, context: JsonDeserializationContext): SystemMessagesResponseData {
        val parsed = SystemMessagesResponseData()

        // An object without a "systemMessages" key is not an array, so it falls through to the
        // else branch; a non-array value under that key makes asJsonArray throw.
        val messages: JsonArray = when {
            json.isJsonObject && json.asJsonObject.has("systemMessages") -> {
                json.asJsonObject.get("systemMessages").asJsonArray
            }
            json.isJsonArray -> {
                json.asJsonArray
            }
            else -> {
                Log.e("Json parser error", "Uknown format of response")
                return parsed
            }
        }

        messages.forEach{

            val systemMessage: SystemMessage = when{

                it.isJsonObject && it.asJsonObject.has("type") -> {
                    val type = it.asJsonObject.get("type")
                    // Matching is exact and case-sensitive against the enum constant names, e.g.
                    // {"type":"BonusReleased"} becomes a ReferAFriendReleasedSystemMessage, while
                    // an unknown type falls back to the base class.
                    when(type.asString){
                        SystemMessageType.MaxLeverageWaiverEligibility.name -> context.deserialize(it, MaxLeverageSystemMessage::class.java)
                        SystemMessageType.REFER_A_FRIEND_MODAL.name -> context.deserialize(it, ReferAFriendModalSystemMessage::class.java)
                        SystemMessageType.BonusReleased.name -> context.deserialize(it, ReferAFriendReleasedSystemMessage::class.java)
                        SystemMessageType.TRADING_CENTRAL_REQUIREMENT.name -> context.deserialize(it, TradingCentralRequirementSystemMessage::class.java)
                        else -> context.deserialize(it, SystemMessage::class.java)
                    }
                }
                else -> {
                    // Elements that are not objects or have no "type" key are still deserialized
                    // as the base SystemMessage rather than skipped.
                    context.deserialize(it, SystemMessage::class.java)
                }
            }

            // Messages are appended in input order to the list the empty response already holds.
            parsed.messages.add(systemMessage)
        }

        return parsed
    }
}
