/*
 * Pairs one question with the user's answers and a changeable locale, and copies the field's
 * title, field and error view ids into properties, so the field object itself is not kept.
 */
package com.elladex.view_models

import com.elladex.models.atest.ATField
import com.elladex.models.kyc.ATQuestion

class ATFieldViewModel(
    field: ATField,
    val question: ATQuestion,
    val userAnswers: List<String>,
    var locale: String
) {
    val titleId: Int = field.titleId
    val fieldId: Int = field.fieldViewId
    val errorViewId: Int = field.errorId
}
