/*
 * Six plain constants with no fields or methods; ordinals run from FIRST_FULL_LOAD_TIME 0 to
 * REMOTE_RESOURCE_LOAD_TIME 5.
 */
package com.elladex.models.enums;

public enum AppLoadingTrackType
{
    FIRST_FULL_LOAD_TIME,
    STATUS_BAR_LOAD_TIME,
    ALL_ASSETS_LOAD_TIME,
    FEED_LOAD_TIME,
    TOUCH_ENABLED_LOAD_TIME,
    REMOTE_RESOURCE_LOAD_TIME
}
