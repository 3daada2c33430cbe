package com.elladex.models.enums;

/**
 * provides login types.
 */
public enum LoginType
{
    /**
     * Constant names are exact-case values for valueOf().
     */
    Standard,
    Practice,
    Token
}
