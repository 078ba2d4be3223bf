/*
 * Points ServiceLogger2 at a local MockWebServer through its log URL system property. It checks
 * that a WeatherRadarScreen's page view, click and event logs reach /log/pv, /log/click and
 * /log/event with the screen's parameters. Requests are read one per nextPath call, in the order
 * they were sent, so each send is followed by its read. A second test clears the property and
 * expects no request at all.
 */
package jp.co.weltalin.android.yjtop.servicelogger

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.weather.WeatherRadarScreen
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import jp.co.weltalin.android.yjtop.stream2.nextRequest

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ServiceLoggerTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // The /log/ base is what the /log/pv, /log/click and /log/event paths checked below start
        // from.
        System.setProperty(ServiceLogger2.LOG_URL_PROPERTY, server.url("/log/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty(ServiceLogger2.LOG_URL_PROPERTY)
        server.shutdown()
    }

    /**
     * nextRequest can give null, and the !! at each call turns a missing request into a failure.
     */
    private fun nextPath() = server.nextRequest()?.requestUrl

    @Test
    fun screenLogsGoToTheLogServer() {
        // setSourceRef("home") is what the click log later carries as s_ref.
        val screen = WeatherRadarScreen().apply { setSourceRef("home") }
        val logger = ServiceLoggerImpl(screen)

        // resume sends the page view, whose conttype is the screen's value, zmradar.
        logger.resume()
        assertEquals("zmradar", nextPath()!!.also { assertEquals("/log/pv", it.encodedPath) }.queryParameter("conttype"))

        logger.logClick(LinkLog.EMPTY) // a tap without a link of its own sends nothing
        // The click goes through ServiceLogger2 directly, not through logger, yet it still carries
        // the screen's conttype and s_ref.
        ServiceLogger2.logClick(ClickLog.create(screen.serviceClicks.logHere()))
        // Because this is the next request after the page view, it also shows that the empty-link
        // tap sent nothing.
        val click = nextPath()!!
        assertEquals("/log/click", click.encodedPath)
        assertEquals("zmrdr_act", click.queryParameter("sec"))
        assertEquals("here", click.queryParameter("slk"))
        assertEquals("zmradar", click.queryParameter("conttype"))
        assertEquals("home", click.queryParameter("s_ref"))

        ServiceLogger2.log(WeatherRadarScreen.ParamFactory.notice("https://example.com/n"))
        val event = nextPath()!!
        assertEquals("/log/event", event.encodedPath)
        assertEquals("zmrdr_notice", event.queryParameter("name"))
        assertEquals("https://example.com/n", event.queryParameter("link"))
    }

    @Test
    fun nothingIsSentWithoutALogServer() {
        // Cleared here so the send below has no URL to go to.
        System.clearProperty(ServiceLogger2.LOG_URL_PROPERTY)
        ServiceLogger2.log(WeatherRadarScreen.ParamFactory.notice("x"))
        assertNull(server.nextRequest())
    }
}
