/*
 * Points ServiceLogger2's log URL at a MockWebServer, sends one user action log with a screen name
 * through the registry's logger, and checks the path and query of the request. The server starts
 * when the test class is built, and the After method clears the property and shuts the server
 * down.
 */
package jp.co.weltalin.android.yjtop.domain.logger.useractionlogger

import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.nextRequest

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class UserActionLoggerTest {

    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() {
        System.clearProperty(ServiceLogger2.LOG_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun screenActionLogReachesTheLogServer() {
        // The log URL is set before the registry is built.
        System.setProperty(ServiceLogger2.LOG_URL_PROPERTY, server.url("/log/").toString())
        val registry = DomainRegistry.init(ApplicationProvider.getApplicationContext())

        registry.getUserActionLogger().send(UserActionLogBuilder(registry).setScreenName("setting").build())

        // `!!` fails the test if no request reached the server, or if the request has no URL.
        val url = server.nextRequest()!!.requestUrl!!
        // The path is the /log/ base with "event" added.
        assertEquals("/log/event", url.encodedPath)
        assertEquals("useraction", url.queryParameter("name"))
        assertEquals("setting", url.queryParameter("screen"))
        // No one is logged in here, so login is "0".
        assertEquals("0", url.queryParameter("login"))
    }
}
