package jp.co.weltalin.android.yjtop.domain.model

/**
 * An hour at which a calendar summary is sent; [NO_NOTIFICATION] sends none. (The hours offered are the
 * summary setting screen's, which is not in the build.)
 */
enum class CalendarSummaryNotificationOption(val time: Int) {
    NO_NOTIFICATION(-1),
}
