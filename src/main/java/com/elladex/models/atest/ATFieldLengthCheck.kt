/*
 * A function object that accepts a string only if its length is between 8 and 16, inclusive.
 */
package com.elladex.models.atest

internal object ATFieldLengthCheck : (String) -> Boolean {
    override fun invoke(value: String): Boolean = value.length in 8..16
}
