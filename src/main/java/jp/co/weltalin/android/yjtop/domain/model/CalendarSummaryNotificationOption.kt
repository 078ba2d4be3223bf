package jp.co.weltalin.android.yjtop.domain.model

/**
 * An hour at which a calendar summary is sent, as the summary setting screen offers them;
 * [NO_NOTIFICATION] sends none.
 */
enum class CalendarSummaryNotificationOption(val time: Int) {
    NO_NOTIFICATION(-1),
    HOUR_6(6),
    HOUR_7(7),
    HOUR_8(8),
    HOUR_9(9),
    HOUR_18(18),
    HOUR_19(19),
    HOUR_20(20),
    HOUR_21(21);

    /** The hour as the logs carry it ("off" for none). */
    val timeAsString: String
        get() = if (this == NO_NOTIFICATION) "off" else time.toString()

    companion object {
        /** The option of a kept hour; an hour that is not offered reads as none. */
        @JvmStatic
        fun of(time: Int): CalendarSummaryNotificationOption = entries.firstOrNull { it.time == time } ?: NO_NOTIFICATION
    }
}
