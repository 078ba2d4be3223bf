/*
 * Swaps the global Tracker.sink for a list, drives RadarLogger through area, mode and zoom calls,
 * and checks the area view logs. tearDown restores the sink because it is shared state.
 */
package jp.co.weltalin.android.weather

import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.tool.log.tracking.TrackedLog
import jp.co.weltalin.android.weather.tool.log.tracking.Tracker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RadarLoggerTest {
    private val sent = mutableListOf<TrackedLog>()
    /**
     * Captured when the test instance is built, before any test replaces it.
     */
    private val defaultSink = Tracker.sink

    @After
    fun tearDown() {
        Tracker.sink = defaultSink
    }

    @Test
    fun areaLogFollowsModeAndSendsTheReferrerOnce() {
        Tracker.sink = { sent += it }
        val logger = RadarLogger(RuntimeEnvironment.getApplication())
        logger.setReferrer("push")
        logger.logAreaEvents("13101", setOf(RadarMode.TYPHOON))
        logger.logAreaEvents("13101", emptySet())
        logger.updateMode(RadarMode.TYPHOON)
        logger.logRadarZoom(10.0)
        logger.logAreaEvents("13101", emptySet())

        // View logs without an event name are the three logAreaEvents calls, in order.
        val areaLogs = sent.filter { it.kind == TrackedLog.Kind.VIEW && it.eventName == null }
        assertEquals("push", areaLogs[0].params["s_ref"])
        // The referrer, set once, appears only on the first area log.
        assertFalse(areaLogs[1].params.containsKey("s_ref"))
        assertTrue(areaLogs[0].events.any { it.link == "typhoon" })
        assertTrue(areaLogs[0].events.any { it.link == "slider" })
        // In typhoon mode there is no slider, and zoom is not logged.
        assertEquals("TYPHOON", areaLogs[2].key)
        // The third log comes after updateMode(TYPHOON). The zoom logged in that mode produces no
        // zm_done event.
        assertFalse(areaLogs[2].events.any { it.link == "slider" })
        assertTrue(sent.none { it.eventName == "zm_done" })
    }
}
