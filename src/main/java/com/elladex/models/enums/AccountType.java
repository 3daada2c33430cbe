package com.elladex.models.enums;

/**
 * Used to indicate Account type.
 */

public enum AccountType
{
    /**
     * Constant names are exact-case values for valueOf().
     */
    Real,
    Demo
}
