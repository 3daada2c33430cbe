/*
 * Pins the exact text MiscUtils produces for amounts, percentages, cashback, plain rounding and
 * server dates, each case as an expected string. The date test changes the JVM default zone, so
 * the zone captured when the instance is created is restored after every test, keeping later tests
 * unaffected.
 */
package com.elladex.rules;

import static org.junit.Assert.assertEquals;

import com.elladex.utils.MiscUtils;
import com.elladex.utils.MiscUtils.ValueType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** How amounts, rates and server dates are written on the screens (MiscUtils), with no account: "$". */
@RunWith(RobolectricTestRunner.class)
public class MiscUtilsFormatTest {

    /**
     * Captured at construction, before any test changes the default zone.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void displayValuesCarrySignSymbolAndRounding() {
        assertEquals("$1,234.57", MiscUtils.getDisplayValue(1234.567, ValueType.ABC, false));
        assertEquals("-$5.00", MiscUtils.getDisplayValue(-5, ValueType.ABC, true));
        assertEquals("+0.12%", MiscUtils.getDisplayValue(0.12, ValueType.Percentage, true));
        // -0.004 rounds to zero at two decimals and is then written with no sign, even with the
        // sign flag on.
        assertEquals("0.00%", MiscUtils.getDisplayValue(-0.004, ValueType.Percentage, true));
        // With the fourth argument true, 2.5 is written with no decimals and rounds half up to 3.
        assertEquals("+$3", MiscUtils.getDisplayValue(2.5, ValueType.ABC, true, true));
        assertEquals("12.50", MiscUtils.getDisplayValue(12.5, ValueType.Percentage, false, false, false));
        // Large values are shortened: -1234567 becomes 1.23M with the sign before the symbol,
        // while 950 below is left as it is.
        assertEquals("-$1.23M", MiscUtils.getDisplayValue(-1234567, ValueType.ABC, false, false, true, true));
        assertEquals("$950", MiscUtils.getDisplayValue(950, ValueType.ABC, false, false, true, true));
        assertEquals("1.5K", MiscUtils.getDisplayValue(1500, ValueType.None, false, false, true, true));
    }

    @Test
    public void cashbackIsRoundedDown() {
        // 5.37 at one decimal gives 5.3, not 5.4, so cashback rounds down.
        assertEquals("$5.3", MiscUtils.getCashbackDisplayValue(5.37f, 1));
        assertEquals("$1,000.00", MiscUtils.getCashbackDisplayValue(1000f, 2));
    }

    @Test
    public void roundDecimalUsesDotAndHalfUp() {
        assertEquals("3.46", MiscUtils.roundDecimal(3.456, 0, 2, false));
        assertEquals("121", MiscUtils.roundDecimal(120.7, 0, 0, true));
        assertEquals("1,234.50", MiscUtils.roundDecimal(1234.5, 2, 2, true));
        assertEquals("1234.5", MiscUtils.roundDecimal(1234.5, 0, 3, false));
    }

    @Test
    public void serverDatesInUtcOrTheDevicesZone() {
        // Tokyo is UTC+9, so 23:30 UTC on 5 January is 08:30 on 6 January in the device's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        String late = "2024-01-05T23:30:00.000Z";
        assertEquals("05/01/2024", MiscUtils.formatDate(late, false));
        assertEquals("06/01/2024", MiscUtils.formatDate(late, true));
        assertEquals("08:30", MiscUtils.formatTime(late));
        // Unreadable input comes back unchanged from formatDate but as empty text from formatTime.
        assertEquals("not a date", MiscUtils.formatDate("not a date", true));
        assertEquals("", MiscUtils.formatTime("not a date"));
    }
}
