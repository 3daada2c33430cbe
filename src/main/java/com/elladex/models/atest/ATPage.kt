/*
 * Defines the appropriateness test pages. Each page has a title string resource, an icon string
 * resource, a text tag, a numeric position and an ordered list of the ATField entries it shows.
 * The position values run from 0 to 4 in declaration order, so they equal the ordinals. A reorder
 * or a new entry changes that match unless both are updated together.
 */
package com.elladex.models.atest

import com.elladex.R

enum class ATPage(
    val titleResId: Int,
    val iconSymbolResId: Int,
    val tag: String,
    val position: Int,
    val fields: List<ATField>
) {
    /**
     * The personal page at position 0 holds eight fields, from salutation to US citizenship.
     */
    PAGE_PERSONAL(
        R.string.appropriateness_test_general_personal_details_short,
        R.string.icon_personal_details,
        "PERSONAL",
        0,
        listOf(
            ATField.SALUTATION,
            ATField.NAME,
            ATField.SURNAME,
            ATField.DATE_OF_BIRTH,
            ATField.TOWN_OF_BIRTH,
            ATField.NATIONALITY,
            ATField.MIFIR,
            ATField.US_CITIZEN
        )
    ),
    /**
     * The contact page at position 1 holds MIFIR2, while MIFIR sits on the personal page.
     */
    PAGE_CONTACT(
        R.string.appropriateness_test_general_contact_details_short,
        R.string.icon_contact_info,
        "CONTACT",
        1,
        listOf(
            ATField.ADDRESS1,
            ATField.CITY,
            ATField.COUNTRY,
            ATField.ZIP_CODE,
            ATField.MIFIR2,
            ATField.PHONE_NUMBER
        )
    ),
    /**
     * The financial page at position 2 holds nine work, income and funding questions.
     */
    PAGE_FINANCIAL(
        R.string.appropriateness_test_general_financial_information_short,
        R.string.icon_financial_info,
        "FINANCIAL",
        2,
        listOf(
            ATField.CURRENT_WORK_STATUS,
            ATField.INDUSTRY,
            ATField.WORK_SENIORITY_LEVEL,
            ATField.ANNUAL_INCOME,
            ATField.TOTAL_NET_WORTH,
            ATField.SOURCE_OF_FUNDS,
            ATField.MONEY_COMES_FROM,
            ATField.WORK_EXPERIENCE_IN_FINANCIAL_INDUSTRY,
            ATField.RELEVANT_ACADEMIC_KNOWLEDGE
        )
    ),
    /**
     * The trading page puts the terms-and-conditions title field directly before the agreement
     * field.
     */
    PAGE_TRADING(
        R.string.appropriateness_test_general_trading_experience_short,
        R.string.icon_trading_info,
        "TRADING",
        3,
        listOf(
            ATField.TRADING_KNOWLEDGE_AND_EXPERIENCE,
            ATField.FAMILIAR_WITH_INVESTMENTS_PRODUCTS,
            ATField.LEVEL_OF_EDUCATION,
            ATField.TRADING_EXPERIENCE_EXPLAINER,
            ATField.TRADING_EXPERIENCE,
            ATField.TRADING_VOLUME,
            ATField.NUMBER_OF_TRADES,
            ATField.PURPOSE_OF_USAGE,
            ATField.PAST_2_YEARS_ACTIVITY,
            ATField.IS_INTERESTED_IN_ACADEMY,
            ATField.AGREE_WITH_TERMS_AND_CONDITIONS_TITLE,
            ATField.AGREE_WITH_TERMS_AND_CONDITIONS
        )
    ),
    /**
     * The finish page reuses the trading page's title and icon resources and holds only the
     * leverage agreement and finish fields.
     */
    PAGE_FINISH(
        R.string.appropriateness_test_general_trading_experience_short,
        R.string.icon_trading_info,
        "FINISH",
        4,
        listOf(
            ATField.AT_MAX_LEVERAGE_AGREE,
            ATField.FINISH
        )
    )
}
