package com.elladex.models.enums;

/**
 * Possible bonus state options
 */
public enum BonusStatus
{
    /**
     * Constant names are exact-case values for valueOf().
     */
    Active,
    Unknown,
    Released,
    ReleasedPartially,
    Expired,
    Cancelled,
    Achieved
}
