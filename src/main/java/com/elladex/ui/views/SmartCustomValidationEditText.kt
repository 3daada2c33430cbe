/*
 * An edit text judged valid by a replaceable predicate run on its text, with null text counting as
 * empty; the companion holds ready-made predicates, and AlwaysValid is the default.
 */
package com.elladex.ui.views

import android.content.Context
import android.util.AttributeSet

class SmartCustomValidationEditText : SmartValidationEditText {

    var validationPredicate: (String) -> Boolean = Predicates.AlwaysValid

    override var validationErrorText: String = ""

    /**
     * Computed on every read, so a newly assigned predicate takes effect at once.
     */
    override val isValid get() = validationPredicate.invoke(text?.toString() ?: "")

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    companion object Predicates {
        val AlwaysValid: (String) -> Boolean = { _ -> true }

        @JvmStatic
        val NonBlank: (String) -> Boolean = String::isNotBlank

        // Non-blank and free of punctuation, symbols and digits
        @JvmStatic
        val ValidName: (String) -> Boolean = { v -> !v.isBlank() && !exceptions.any { v.contains(it) } }

        // Checked one character at a time, so any single one of these rejects the name, such as
        // the 2 in "Anna2".
        private const val exceptions: String = "[]{}<>,./|\\?!@#\$%^&*()+=§±`~:;\"1234567890"
    }
}
