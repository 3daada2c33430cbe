/*
 * Three plain constants with no fields or methods; ordinals run from Trading 0 to OrderOpened 2.
 */
package com.elladex.models.enums;

public enum OpenDealType
{
    Trading,
    OrderExecuted,
    OrderOpened
}
