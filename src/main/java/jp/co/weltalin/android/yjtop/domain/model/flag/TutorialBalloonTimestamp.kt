/*
 * Turns a first-boot timestamp into a 1-based day number by counting the days between its start of
 * day and the clock's current start of day. A boot earlier today gives day 1.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.domain.util.DateRequest

import java.util.Calendar

class TutorialBalloonTimestamp(private val clock: Clock = Clock()) {

    fun stepDay(firstBootTime: Long): Int {
        val initialDay: Calendar = DateRequest(firstBootTime).startOfDay().toCalendar()
        val currentDay: Calendar = DateRequest(clock.now()).startOfDay().toCalendar()
        return clock.daysBetween(initialDay, currentDay).toInt() + 1
    }
}
