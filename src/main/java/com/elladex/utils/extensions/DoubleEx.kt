/*
 * Rounds a Double to a chosen number of decimal places.
 */
package com.elladex.utils.extensions

fun Double.round(decimals: Int): Double {
    var multiplier = 1.0
    // For decimals 2, multiplier becomes 100, so 3.14159 scales to 314.159, rounds to 314 and
    // returns 3.14; zero or negative decimals leave the multiplier at 1.
    repeat(decimals) { multiplier *= 10 }
    return kotlin.math.round(this * multiplier) / multiplier
}
