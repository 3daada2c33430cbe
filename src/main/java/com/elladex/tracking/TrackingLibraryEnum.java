/*
 * Names the two analytics backends, each paired with a fixed int code.
 */
package com.elladex.tracking;

public enum TrackingLibraryEnum {

    MIXPANEL(0),
    UXCAM(1);

    private int mValue;

    TrackingLibraryEnum(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

}
