package com.elladex.models.enums;

/**
 * provides all Open Reasons.
 */
public enum OpenReason
{
    /**
     * Constant names are exact-case values for valueOf().
     */
    None,
    Limit,
    User,
    Dealer,
    ErrorCorrection,
    UserSignal
}
