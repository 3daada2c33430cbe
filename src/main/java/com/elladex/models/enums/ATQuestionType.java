/*
 * Eight plain constants with no fields or methods; ordinals run from SINGLE_CHOICE 0 to NONE 7.
 */
package com.elladex.models.enums;

public enum ATQuestionType
{
    SINGLE_CHOICE,
    FREE_TEXT,
    MULTIPLE_CHOICE,
    TOGGLE_BUTTON,
    AGE_INTERVALS,
    PHONE_NUMBER,
    CHECKBOX,
    NONE
}
