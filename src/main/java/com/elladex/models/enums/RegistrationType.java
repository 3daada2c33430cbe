package com.elladex.models.enums;

/**
 * Describes registration type.
 */
public enum RegistrationType
{
    /**
     * Constant names are exact-case values for valueOf().
     */
    Short,              //Short type.
    Full,               //Full type.
    Lead,               //Lead type.
    Convert,            //Convert type.
    LeadCredentials
}
