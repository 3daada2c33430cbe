/*
 * Checks that DateISOUtils.parse turns each server date form into the same epoch milliseconds as
 * java.time's reading of the matching UTC instant, and returns null for text it cannot read.
 */
package com.elladex.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elladex.utils.DateISOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;

/** The server's date forms as DateISOUtils reads them: all to the same instant, zone-less as UTC. */
@RunWith(RobolectricTestRunner.class)
public class DateISOUtilsTest {

    /**
     * Expected values come from Instant.parse, so each assertion compares milliseconds rather than
     * Date objects.
     */
    private static long at(String instant) {
        return Instant.parse(instant).toEpochMilli();
    }

    @Test
    public void serverFormatsGiveTheirInstant() {
        // The "+0200" offset without a colon: 15:04 local minus two hours gives 13:04 UTC.
        assertEquals(at("2024-01-05T13:04:05.123Z"), DateISOUtils.parse("2024-01-05T15:04:05.123+0200").getTime());
        assertEquals(at("2024-01-05T15:04:05.123Z"), DateISOUtils.parse("2024-01-05T15:04:05.123Z").getTime());
        assertEquals(at("2024-01-05T15:04:05Z"), DateISOUtils.parse("2024-01-05T15:04:05Z").getTime());
        // An offset with a colon: 15:04 at -05:30 plus five and a half hours gives 20:34 UTC.
        assertEquals(at("2024-01-05T20:34:05Z"), DateISOUtils.parse("2024-01-05T15:04:05-05:30").getTime());
        // A zone-less time is read as UTC, and .123456 is cut to .123 milliseconds.
        assertEquals(at("2024-01-05T15:04:05.123Z"), DateISOUtils.parse("2024-01-05T15:04:05.123456").getTime());
        assertEquals(at("2024-01-05T15:04:00Z"), DateISOUtils.parse("2024-01-05T15:04").getTime());
        assertEquals(at("2024-01-05T00:00:00Z"), DateISOUtils.parse("2024-01-05").getTime());
    }

    @Test
    public void unreadableTextGivesNull() {
        assertNull(DateISOUtils.parse(null));
        assertNull(DateISOUtils.parse(""));
        assertNull(DateISOUtils.parse("05/01/2024"));
        assertNull(DateISOUtils.parse("2024-13-05"));
        // An impossible month or day is expected to give null rather than roll over.
        assertNull(DateISOUtils.parse("2024-02-30T10:00:00Z"));
    }
}
