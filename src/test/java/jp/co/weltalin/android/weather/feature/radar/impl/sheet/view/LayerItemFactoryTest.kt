/*
 * Tests how LayerItemFactory.ticksOf turns a list of frame times and a base index into ruler
 * ticks. Each tick carries label strings, a weight number and a bold flag, and the result reports
 * the base index back. The first case uses ten-minute frames across midnight, the second hourly
 * frames.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet.view

import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeRulerTicks.TimeRulerTick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LayerItemFactoryTest {
    private val factory = LayerItemFactory(RuntimeEnvironment.getApplication())
    /**
     * Builds epoch millis for the given day, hour and minute of one fixed month in the default
     * time zone; seconds are zeroed, but Calendar.set leaves the milliseconds of the current
     * instant in place.
     */
    private fun at(day: Int, hour: Int, minute: Int) = Calendar.getInstance().apply { set(2026, 0, day, hour, minute, 0) }.timeInMillis

    @Test
    fun nowIsTheBoldBaseHoursAreLabelledAndHalfHoursMedium() {
        val start = at(1, 23, 20)
        // Frame k is 23:20 plus 10·k minutes, so index 1 is 23:30, index 4 is 0:00 of the next day
        // and index 7 is 0:30.
        val times = (0 until 9).map { start + TimeUnit.MINUTES.toMillis(10L * it) } // 23:20 … 0:40
        val ticks = factory.ticksOf(times, 1)

        assertEquals(1, ticks.baseIndex)
        // The base frame is labelled with its time, weighs 3 and is bold, while a plain frame such
        // as 23:20 weighs 0 and has no label.
        assertEquals(TimeRulerTick(listOf("23:30"), 3, isBold = true), ticks.items[1])
        assertEquals(TimeRulerTick(emptyList(), 0), ticks.items[0])
        // 0:00 of a new day carries the date; 0:30 is a medium mark.
        assertEquals(TimeRulerTick(listOf("0時", "1/2"), 2), ticks.items[4])
        assertEquals(TimeRulerTick(emptyList(), 1), ticks.items[7])
    }

    @Test
    fun hourlyFramesAreLabelledEverySixHours() {
        // Index 1 is 5時 and index 2 is 6時.
        val times = (0 until 8).map { at(1, 4, 0) + TimeUnit.HOURS.toMillis(it.toLong()) } // 4時 … 11時
        val ticks = factory.ticksOf(times, 0)

        // 5時 weighs 2 as an hour mark but gets no label; 6時, a multiple of six, does.
        assertEquals(TimeRulerTick(emptyList(), 2), ticks.items[1])
        assertEquals(TimeRulerTick(listOf("6時"), 2), ticks.items[2])
    }
}
