package com.elladex.models.enums;

/**
 * provides types of edit boxes.
 */
public enum EditBoxType
{
    /**
     * Constant names are the values for name() and valueOf().
     */
    AMOUNT,
    LIMIT_ORDER
}
