package com.elladex.models.enums;

/**
 * Describes validation status like None, Passed, Rejected, Expired
 */
public enum ValidationStatus
{
    /**
     * Existing comments give each meaning; name() is the value for valueOf().
     */
    None,                                //default value
    Passed,                              //validation is passed
    Rejected,                            //validation is rejected
    Expired                              //validation is expired
}
