/*
 * Three plain constants with no fields or methods; ordinals run from CBStatus 0 to None 2.
 */
package com.elladex.models.enums;

public enum DeeplinkScreens
{
    CBStatus,
    CBTutorial,
    None
}
