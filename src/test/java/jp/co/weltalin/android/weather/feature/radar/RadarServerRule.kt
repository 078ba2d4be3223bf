package jp.co.weltalin.android.weather.feature.radar

import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource

/** MockWebServer as the radar's server ([RadarServers.baseUrl]) while one test runs. */
class RadarServerRule : ExternalResource() {

    val server = MockWebServer()

    override fun before() {
        server.start()
        RadarServers.baseUrl = server.url("/").toString()
    }

    override fun after() {
        RadarServers.baseUrl = null
        server.shutdown()
    }
}

/** Lets the app run until [done] holds or it rests (see [runUntilRest]). */
fun idleUntil(done: () -> Boolean) {
    runUntilRest(done)
}
