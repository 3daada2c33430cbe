/*
 * Custom Gson deserializer that turns the "questions" object of a questionnaire reply into
 * per-page maps keyed by ATField. Each entry whose key names an ATField is deserialized through
 * the surrounding context, tagged with that field, and stored in the page given by
 * fieldPageNumber.
 */
package com.elladex.gson.typeadapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.elladex.api.responses.ATQuestionnaireFormResponseData
import com.elladex.models.atest.ATField
import com.elladex.models.atest.ATPage
import com.elladex.models.kyc.ATQuestion
import com.elladex.ui.kyc.questionnaire.fieldPageNumber
import java.lang.reflect.Type

object ATQuestionnaireFormAdapter : JsonDeserializer<ATQuestionnaireFormResponseData> {

    private const val JSON_QUESTIONS = "questions"

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ATQuestionnaireFormResponseData =
        json.asJsonObject[JSON_QUESTIONS].asJsonObject.run {
            // Five empty pages are preallocated so each accepted page number indexes straight into
            // the list; pages with no questions stay as empty maps in the result.
            val pages = MutableList<MutableMap<ATField, ATQuestion>>(5) { mutableMapOf() }
            val fieldsList = ATField.values().map { it.name }
            for ((questionKey, questionValue) in entrySet()) {
                // Keys that are not ATField names are skipped, so valueOf below never meets an
                // unknown key.
                if (!fieldsList.contains(questionKey)) continue
                val questionId = ATField.valueOf(questionKey)
                val pageNumber = questionId.fieldPageNumber
                // Questions whose page lies outside the personal-to-trading position range are
                // dropped.
                if (pageNumber !in ATPage.PAGE_PERSONAL.position..ATPage.PAGE_TRADING.position) continue
                context.deserialize<ATQuestion>(questionValue, ATQuestion::class.java).apply {
                    this.questionId = questionId
                }.also { pages[pageNumber][questionId] = it }
            }
            ATQuestionnaireFormResponseData(pages.toList())
        }
}
