/*
 * Checks that WeatherService caches a weather result per area code. A second call for the same jis
 * is answered without a request, while a call for another jis fetches.
 */
package jp.co.weltalin.android.yjtop.application.weather

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class WeatherServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()
    private val server = api.server

    /**
     * Builds a weather response that names the given jis and area, so each queued response can be
     * told apart by its areaName.
     */
    private fun weather(jis: String, area: String) = MockResponse().setBody(
        """{"isRegistered":true,"jis":"$jis","lat":35.6,"lon":139.7,"areaName":"$area",
           "weather":{"currentTemperature":12.5,"forecasts":[]}}"""
    )

    @Test
    fun weatherIsFetchedAndThenServedFromTheCacheForTheSameArea() {
        server.enqueue(weather("13101", "Chiyoda"))
        server.enqueue(weather("27100", "Osaka"))
        val service = WeatherService(DomainRegistry.init(context))
        // Clears any cached weather so the first call has to fetch.
        service.clearCache()

        assertEquals("Chiyoda", service.getWeather("13101").blockingGet().areaName)
        assertEquals("13101", server.takeRequest().requestUrl!!.queryParameter("jis"))
        // Served from the cache: the request count stays at 1 and the second queued response is
        // still unused.
        assertEquals("Chiyoda", service.getWeather("13101").blockingGet().areaName) // cached
        assertEquals(1, server.requestCount)

        // The cached result for 13101 does not answer a call for 27100, so the queued Osaka
        // response is consumed.
        assertEquals("Osaka", service.getWeather("27100").blockingGet().areaName) // another area: fetched
        assertEquals(2, server.requestCount)
    }
}
