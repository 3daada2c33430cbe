/*
 * Twelve plain constants with no fields or methods; ordinals run from None 0 to TradeOut 11.
 */
package com.elladex.models.enums;

public enum CloseReason
{
    None,
    User,
    Dealer,
    TPRate,
    SLRate,
    Limit,
    PositionMargin,
    Expiration,
    TPAmount,
    SLAmount,
    ErrorCorrection,
    TradeOut
}
