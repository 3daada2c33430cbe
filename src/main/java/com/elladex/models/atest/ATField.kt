package com.elladex.models.atest

import com.elladex.models.enums.ATQuestionType
import com.elladex.models.enums.ATQuestionType.AGE_INTERVALS
import com.elladex.models.enums.ATQuestionType.CHECKBOX
import com.elladex.models.enums.ATQuestionType.FREE_TEXT
import com.elladex.models.enums.ATQuestionType.MULTIPLE_CHOICE
import com.elladex.models.enums.ATQuestionType.NONE
import com.elladex.models.enums.ATQuestionType.SINGLE_CHOICE
import com.elladex.models.enums.ATQuestionType.TOGGLE_BUTTON

/**
 * The questionnaire's fields. Constant names are the server's JSON keys for questions and
 * answers, so they must not be renamed. NONE fields have no answer on the form pages: the two
 * locally built explainer/title entries, and the max-leverage and finish markers of the last page.
 *
 * MIFIR and MIFIR2 are the MiFIR identifiers, enabled by the nationality and the country of
 * residence respectively (see availableLocales): MIFIR is the Icelandic national number
 * (kennitala) asked of Icelandic nationals, MIFIR2 the tax number of the country of residence,
 * asked of everyone.
 */
enum class ATField(
    val type: ATQuestionType,
    /**
     * Answers of the field this one depends on (nationality for MIFIR, country for MIFIR2) that
     * enable it; empty means any answer does.
     */
    val availableLocales: List<String> = emptyList(),
    /**
     * Extra checks of a free-text answer, on top of the two-character minimum.
     */
    val validationRules: List<(String) -> Boolean> = emptyList()
) {
    SALUTATION(SINGLE_CHOICE),
    NAME(FREE_TEXT),
    SURNAME(FREE_TEXT),
    DATE_OF_BIRTH(AGE_INTERVALS),
    TOWN_OF_BIRTH(FREE_TEXT),
    NATIONALITY(SINGLE_CHOICE),
    MIFIR(FREE_TEXT, listOf("IS"), listOf { value: String -> value.validateIcelandTaxNumber() }),
    US_CITIZEN(TOGGLE_BUTTON),

    ADDRESS1(FREE_TEXT),
    CITY(FREE_TEXT),
    COUNTRY(SINGLE_CHOICE),
    ZIP_CODE(FREE_TEXT),
    MIFIR2(FREE_TEXT, emptyList(), listOf(ATFieldLengthCheck)),
    PHONE_NUMBER(ATQuestionType.PHONE_NUMBER),

    CURRENT_WORK_STATUS(SINGLE_CHOICE),
    INDUSTRY(SINGLE_CHOICE),
    WORK_SENIORITY_LEVEL(SINGLE_CHOICE),
    ANNUAL_INCOME(SINGLE_CHOICE),
    TOTAL_NET_WORTH(SINGLE_CHOICE),
    SOURCE_OF_FUNDS(MULTIPLE_CHOICE),
    MONEY_COMES_FROM(SINGLE_CHOICE),
    WORK_EXPERIENCE_IN_FINANCIAL_INDUSTRY(TOGGLE_BUTTON),
    RELEVANT_ACADEMIC_KNOWLEDGE(TOGGLE_BUTTON),

    TRADING_KNOWLEDGE_AND_EXPERIENCE(SINGLE_CHOICE),
    FAMILIAR_WITH_INVESTMENTS_PRODUCTS(MULTIPLE_CHOICE),
    LEVEL_OF_EDUCATION(SINGLE_CHOICE),
    TRADING_EXPERIENCE_EXPLAINER(NONE),
    TRADING_EXPERIENCE(SINGLE_CHOICE),
    TRADING_VOLUME(SINGLE_CHOICE),
    NUMBER_OF_TRADES(SINGLE_CHOICE),
    PURPOSE_OF_USAGE(SINGLE_CHOICE),
    PAST_2_YEARS_ACTIVITY(SINGLE_CHOICE),
    IS_INTERESTED_IN_ACADEMY(TOGGLE_BUTTON),
    AGREE_WITH_TERMS_AND_CONDITIONS_TITLE(NONE),
    AGREE_WITH_TERMS_AND_CONDITIONS(CHECKBOX),

    AT_MAX_LEVERAGE_AGREE(NONE),
    FINISH(NONE);

    /**
     * View ids of the field's title, input and error views, unique per field so that all fields
     * of a page can share one RelativeLayout. They lie in package 0x0a, which neither aapt
     * (0x7f, framework 0x01) nor View.generateViewId (below 0x01000000) hands out.
     */
    val titleId: Int
        get() = VIEW_ID_BASE + ordinal * 3

    val fieldViewId: Int
        get() = VIEW_ID_BASE + ordinal * 3 + 1

    val errorId: Int
        get() = VIEW_ID_BASE + ordinal * 3 + 2

    /**
     * Conditions on other answers, all of which must hold for this field to need an answer.
     */
    private val requirements: List<ATFieldRequirement>
        get() = when (this) {
            MIFIR -> listOf(ATFieldRequirement(NATIONALITY, ATFieldRequirementOperator.CONTAINS, availableLocales))
            else -> emptyList()
        }

    /**
     * Whether the field must be answered before its page counts as complete: every field with an
     * input, unless one of its requirements fails on the given answers (e.g. MIFIR for a
     * nationality other than Iceland, or while the nationality is unanswered).
     */
    fun isRequired(answers: Map<ATField, List<String>>): Boolean =
        type != NONE && requirements.all { it.isMetBy(answers) }

    private companion object {
        const val VIEW_ID_BASE = 0x0AF00000
    }
}

/**
 * CONTAINS holds when any answer of dependsFrom is among values, NOT_CONTAINS when none is; an
 * unanswered dependsFrom contains nothing.
 */
private fun ATFieldRequirement.isMetBy(answers: Map<ATField, List<String>>): Boolean {
    val contains = answers[dependsFrom].orEmpty().any { it in values }
    return when (operator) {
        ATFieldRequirementOperator.CONTAINS -> contains
        ATFieldRequirementOperator.NOT_CONTAINS -> !contains
    }
}
