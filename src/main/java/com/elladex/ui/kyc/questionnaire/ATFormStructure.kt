/*
 * Lists the questionnaire pages in order and works out which page a user should resume on from
 * their saved answers. It also drops a field's answer when that answer is one of a fixed set of
 * country codes, and maps each field to its page position. That lookup keeps found results in a
 * file-level cache, so repeated lookups skip the page scan.
 */
package com.elladex.ui.kyc.questionnaire

import com.elladex.models.atest.ATField
import com.elladex.models.atest.ATPage.PAGE_CONTACT
import com.elladex.models.atest.ATPage.PAGE_FINANCIAL
import com.elladex.models.atest.ATPage.PAGE_FINISH
import com.elladex.models.atest.ATPage.PAGE_PERSONAL
import com.elladex.models.atest.ATPage.PAGE_TRADING
import com.elladex.models.kyc.ATQuestion

object ATFormStructure {

    /**
     * Pages are read back by list index, both in getCurrentFormPage and in the field-to-page
     * lookup below.
     */
    val form = listOf(
        PAGE_PERSONAL,
        PAGE_CONTACT,
        PAGE_FINANCIAL,
        PAGE_TRADING
    )

    /**
     * Returns the first questionnaire page that still has an unanswered required field,
     * or the finish page when every page is complete.
     */
    @JvmStatic
    fun getCurrentFormPage(
        answers: Map<ATField, List<String>>,
        formPages: List<Map<ATField, ATQuestion>>
    ) =
        answers
            .let { formAnswers ->
                formPages
                    .mapIndexedNotNull { index, map ->
                        if (index < PAGE_PERSONAL.position || index > PAGE_TRADING.position) {
                            // Indexes outside the PAGE_PERSONAL to PAGE_TRADING position range
                            // yield null, so they can never be chosen as the resume page.
                            return@mapIndexedNotNull null
                        }

                        // Only fields that appear both in this page's definition and in the
                        // supplied question map are checked. A required field the question map
                        // omits does not hold the user back.
                        form[index]
                            .fields
                            .filter { map.containsKey(it) }
                            .map {
                                // A field with no stored answer counts as an empty list, so a
                                // required field is only satisfied by at least one value. For
                                // example, if the second page has such a gap, its index is emitted
                                // and firstOrNull returns it.
                                val value = formAnswers[it] ?: emptyList()
                                Pair(it, value)
                            }
                            .all { (field, value) ->
                                !field.isRequired(formAnswers) || value.isNotEmpty()
                            }
                            .takeIf { !it }
                            ?.let { index }
                    }
                    .firstOrNull()
            }
            ?: PAGE_FINISH.position


    @JvmStatic
    fun removeUsValues(
        answers: MutableMap<ATField, List<String>>,
        field: ATField
    ) {
        // Nothing is removed when the field has no answer or its answer list is empty.
        val country = answers[field]
        val countryISO3166 = country?.firstOrNull() ?: return
        if (countryISO3166 == "US" || countryISO3166 == "VI" || countryISO3166 == "UM" || countryISO3166 == "UN") {
            answers.remove(field)
        }
    }
}

/**
 * Only successful lookups are cached, so a field that is on no page is rescanned on every access
 * and yields -1.
 */
private val fieldPageNumberCache = mutableMapOf<ATField, Int>()
val ATField.fieldPageNumber: Int
    get() = run {
        if (fieldPageNumberCache.containsKey(this)) return@run fieldPageNumberCache.getValue(this)

        var pageNumber = -1
        // The scan does not stop early, so a field listed on several pages resolves to the last
        // matching page's position.
        ATFormStructure.form.forEach { page ->
            page.fields.forEach { field ->
                if (field == this) pageNumber = page.position
            }
        }

        if (pageNumber > -1) fieldPageNumberCache[this] = pageNumber
        pageNumber
    }
