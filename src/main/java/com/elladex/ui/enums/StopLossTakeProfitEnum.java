/*
 * Holds two constants, StopLoss then TakeProfit, with ordinals 0 and 1.
 */
package com.elladex.ui.enums;

public enum  StopLossTakeProfitEnum {
    StopLoss,
    TakeProfit;
}
