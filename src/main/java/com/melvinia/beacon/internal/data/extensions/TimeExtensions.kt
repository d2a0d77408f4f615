package com.melvinia.beacon.internal.data.extensions

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * This ISO-8601 time relative to [now]: [nowLabel] under a minute (or in the future), then
 * "5m", "3h", "2d" up to a week, else the date.
 */
fun String.relativeTime(nowLabel: String, now: Instant = Instant.now()): String {
    val time = OffsetDateTime.parse(this).toInstant()
    val minutes = (now.epochSecond - time.epochSecond) / 60
    return when {
        minutes < 1 -> nowLabel
        minutes < 60 -> "${minutes}m"
        minutes < 24 * 60 -> "${minutes / 60}h"
        minutes < 7 * 24 * 60 -> "${minutes / (24 * 60)}d"
        else -> DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(time.atZone(ZoneId.systemDefault()))
    }
}
