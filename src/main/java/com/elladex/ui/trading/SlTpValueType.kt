/*
 * Marks whether a value is a stop-loss or take-profit level.
 */
package com.elladex.ui.trading

enum class SlTpValueType {
    STOP_LOSS,
    TAKE_PROFIT
}
