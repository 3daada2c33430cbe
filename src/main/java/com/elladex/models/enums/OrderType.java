package com.elladex.models.enums;

/**
 * Used to indicate order type.
 */

public enum OrderType
{
    /**
     * Constant names are exact-case values for valueOf().
     */
    Market,
    Limit
}
