package jp.co.weltalin.android.weather.core.common.time

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val JST: ZoneId = ZoneId.of("Asia/Tokyo")
private val COMPACT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmm")

/**
 * Reads the times of the weather APIs: ISO-8601 with an offset, or "yyyyMMddHHmm" in Japan time.
 */
class DateTimeParser private constructor() {
    /** ms since the Epoch. */
    fun parse(text: String): Long =
        runCatching { OffsetDateTime.parse(text).toInstant().toEpochMilli() }.getOrElse {
            LocalDateTime.parse(text, COMPACT).atZone(JST).toInstant().toEpochMilli()
        }

    companion object {
        private val INSTANCE = DateTimeParser()

        fun instance(): DateTimeParser = INSTANCE
    }
}

/**
 * Writes times the way the weather APIs take them: "yyyyMMddHHmm" in Japan time.
 */
class TimeFormatter private constructor() {
    fun format(time: Long): String = COMPACT.format(Instant.ofEpochMilli(time).atZone(JST))

    companion object {
        private val INSTANCE = TimeFormatter()

        fun get(): TimeFormatter = INSTANCE
    }
}
