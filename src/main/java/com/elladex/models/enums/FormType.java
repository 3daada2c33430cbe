package com.elladex.models.enums;

/**
 * Represents all available Form types.
 */
public enum FormType
{
    /**
     * Constant names are exact-case values for valueOf().
     */
    Short,
    Full,
    ShortPhone,
    Lead
}
