/*
 * Checks how a timestamp string becomes a short age label against a fixed now.
 */
package com.melvinia.beacon.internal.data.extensions

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RelativeTimeTest {

    private val now = Instant.parse("2024-05-10T12:00:00Z")

    private fun ago(time: String) = time.relativeTime("now", now)

    @Test
    fun `each unit starts at its boundary`() {
        // Less than one minute ago, and any future time, gives the label passed in. Whole minutes,
        // hours and days each start exactly at their boundary, and from seven days on the result
        // is a full date with the year.
        assertEquals("now", ago("2024-05-10T11:59:01Z"))
        assertEquals("now", ago("2024-05-10T12:03:00Z"))
        assertEquals("1m", ago("2024-05-10T11:59:00Z"))
        assertEquals("59m", ago("2024-05-10T11:00:01Z"))
        assertEquals("1h", ago("2024-05-10T11:00:00Z"))
        assertEquals("23h", ago("2024-05-09T12:00:01Z"))
        assertEquals("1d", ago("2024-05-09T12:00:00Z"))
        assertEquals("6d", ago("2024-05-03T12:00:01Z"))
        assertTrue(ago("2024-05-03T12:00:00Z").contains("2024"))
    }

    @Test
    fun `an offset time is compared as the same instant`() {
        assertEquals("5m", ago("2024-05-10T13:55:00+02:00"))
    }
}
