/*
 * Two rate-us statuses, each carrying the lower-case string that getValue returns.
 */
package com.elladex.api.enums;

public enum RateUsStatusEnum {
    SHOWN("shown"),
    FINISHED("finished");
    private String mValue;
    RateUsStatusEnum(String value) {
        mValue = value;
    }
    public String getValue() {
        return mValue;
    }
}
