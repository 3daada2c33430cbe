/*
 * Checks an AmountEditMinusPlus value against a ValidationRule, first rounding the value and any
 * finite rule bounds to two decimals so that the range checks and the regex check see the same
 * text.
 */
package com.elladex.ui.views

import com.elladex.models.ValidationRule
import com.elladex.models.ValidationRule.ValidationAct
import com.elladex.models.ValidationRule.ValidationName
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.regex.Pattern

fun AmountEditMinusPlus.isValid(rule: ValidationRule): Boolean {
    val valueText = value.toStringWithPrecision(2)
    val value = valueText.toDouble()

    // The bounds Double.MIN_VALUE and Double.MAX_VALUE skip rounding and are used unchanged.
    val minValue = if (rule.minValue != Double.MIN_VALUE)
        rule.minValue.toStringWithPrecision(2).toDouble() else rule.minValue

    val maxValue = if (rule.maxValue != Double.MAX_VALUE)
        rule.maxValue.toStringWithPrecision(2).toDouble() else rule.maxValue

    // A rule with no name accepts any value, while a null act throws.
    return when (rule.name ?: return true) {
        ValidationName.AMOUNT, ValidationName.BUY, ValidationName.SELL -> {
            when (rule.act ?: throw NoWhenBranchMatchedException()) {
                ValidationAct.BETWEEN -> value in minValue..maxValue
                // Values equal to a bound fail here, so with a minimum of 1.00 a value of 1.00 is
                // rejected.
                ValidationAct.BETWEEN_EXCLUSIVE ->
                    !(value in -Double.MAX_VALUE..minValue || value in maxValue..Double.MAX_VALUE)
                ValidationAct.OUTSIDE -> !(value in minValue..maxValue)
            }
        }
        ValidationName.REGEX ->
            Pattern.compile(rule.validationRegex).matcher(valueText)
                .matches()
        else -> true
    }
}

/**
 * Rounds half-even from the value's decimal form, so 2.345 gives "2.34" and 1.0 gives "1.00".
 */
fun Double.toStringWithPrecision(precision: Int): String {
    return BigDecimal.valueOf(this).setScale(precision, RoundingMode.HALF_EVEN).toString()
}
