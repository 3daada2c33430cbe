/*
 * Seven constants, each carrying the int passed at declaration, which getValue returns unchanged.
 * For example, TODAY yields R.string.mo_today and CUSTOM yields R.string.mo_custom.
 */
package com.elladex.models.enums;

import com.elladex.R;

public enum TradingHistoryDateFilterEnum
{
    TODAY(R.string.mo_today),
    YESTERDAY(R.string.mo_yesterday),
    LAST_7_DAYS(R.string.mo_last_7_days),
    LAST_MONTH(R.string.mo_last_month),
    MONTH_TO_DATE(R.string.mo_month_to_date),
    ALL_TIMES(R.string.mo_all_times),
    CUSTOM(R.string.mo_custom);

    /**
     * Final and set once in the constructor, so each constant's int stays fixed.
     */
    private final int value;

    TradingHistoryDateFilterEnum(final int newValue)
    {
        value = newValue;
    }

    public int getValue()
    {
        return value;
    }
}
