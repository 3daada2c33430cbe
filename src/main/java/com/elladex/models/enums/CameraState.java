package com.elladex.models.enums;

/**
 * provides camera states.
 */
public enum CameraState
{
    /**
     * Constant names are the values for name() and valueOf().
     */
    SINGLE,
    BOTH,
    FRONT,
    BACK
}
