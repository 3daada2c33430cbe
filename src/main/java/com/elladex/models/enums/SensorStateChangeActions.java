/*
 * Five plain constants with no fields or methods; ordinals run from WATCH_FOR_POTRAIT_CHANGES 0 to
 * NO_SWITCHES 4.
 */
package com.elladex.models.enums;

public enum  SensorStateChangeActions
{
    WATCH_FOR_POTRAIT_CHANGES,
    SWITCH_FROM_POTRAIT_TO_LANDSCAPE,
    WATCH_FOR_LANDSCAPE_CHANGES,
    SWITCH_FROM_LANDSCAPE_TO_POTRAIT,
    NO_SWITCHES
}
