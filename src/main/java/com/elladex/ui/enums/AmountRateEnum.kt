/*
 * Maps the amount/rate choice to indexes 0 and 1; getByIndex throws for any other index.
 */
package com.elladex.ui.enums

enum class AmountRateEnum(val index: Int) {
    Amount(0),
    Rate(1);

    companion object {

        @JvmStatic fun getByIndex(index: Int): AmountRateEnum = when(index) {
            0 -> Amount
            1 -> Rate
            else -> throw IllegalArgumentException("Unknown index: $index")
        }
    }
}
