package jp.co.weltalin.android.weather.feature.radar

import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper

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

/** Runs the main looper (moving its clock on by [stepMillis] each time, if given) until [done] holds, 300 times at most. */
fun idleUntil(stepMillis: Long = 0, done: () -> Boolean) {
    repeat(300) {
        if (stepMillis > 0) ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS) else ShadowLooper.idleMainLooper()
        if (done()) return
        Thread.sleep(10)
    }
}
