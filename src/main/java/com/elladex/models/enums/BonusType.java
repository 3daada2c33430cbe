package com.elladex.models.enums;

/**
 * Types of available bonuses
 */
public enum BonusType
{
    /**
     * Constant names are exact-case values for valueOf().
     */
    PhoneVerification,
    Pending,
    Cashback,
    ReferAFriend
}
