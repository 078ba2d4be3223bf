/*
 * Runs TyphoonViewModel with real map-info and typhoon repositories on one MockWebServer. The
 * typhoon info path gets a layer-set reply with the flag set, and every other path gets a detail
 * list with one typhoon. fetchDetail and fetchLayerSet start separate loads, and runUntilRest
 * drives both until the detail is in and the layer set is not empty. The test then checks the
 * fields of the single page and its list of estimated and forecast points.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mode

import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.data.cache.impl.CacheStrategyConvertAfterMemory
import jp.co.weltalin.android.weather.data.cache.impl.MemoryCache
import jp.co.weltalin.android.weather.data.radar.map.info.MapInfoRepositoryImpl
import jp.co.weltalin.android.weather.data.weather.weather.TyphoonRepositoryImpl
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TyphoonPagesTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * One track point in which only ObservationTime varies. The detail uses one point under
     * Estimated and two under Forecast, one of them written as an ISO-8601 time with offset.
     */
    private fun point(kind: String) =
        """{"RefTime":"202601010900","ObservationTime":"$kind","Intensity":"強い","Location":"x",
           "Coordinates":{"Lat":"20.0","Lon":"130.0"},"CenterPressure":{"0":"965","@unit":"hPa"},"MaxWindSpeed":"35",
           "InstWindSpeed":{"0":"50","@unit":"m/s"},"MovingDirection":"北","MovingSpeed":{"0":"15","@unit":"km/h"}}"""

    @Test
    fun typhoonPagesComeWithTheirForecastsAndTheMapBounds() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when {
                // typhoonFlag 1, together with a tile set and a bounding box, gives a non-empty
                // layer set.
                request.path!!.startsWith("/info/typhoon") -> MockResponse().setBody(
                    """{"typhoonFlag":1,"observation":"202601010900","tileSet":"weather.t1","entireBoundingBox5Days":"120,15,150,45"}""",
                )
                else -> MockResponse().setBody(
                    """{"ResultSet":{"Result":[{"TyphoonNumber":"202610","DisplayNumber":"10","Name":"ハイシェン",
                      "RefTime":"202601010900","ObservationTime":"202601010900","Mode":"x","Scale":"大型","Intensity":"強い",
                      "Location":"x","Coordinates":{"Lat":"20.0","Lon":"130.0"},"CenterPressure":{"0":"965","@unit":"hPa"},
                      "MaxWindSpeed":"35","InstWindSpeed":{"0":"50","@unit":"m/s"},"MovingDirection":"北",
                      "MovingSpeed":{"0":"15","@unit":"km/h"},"Gaikyo":"x",
                      "Estimated":[${point("202601010600")}],"Forecast":[${point("202601011200")},${point("2026-01-02T09:00:00+09:00")}]}]}}""",
                )
            }
        }
        val client = OkHttpClient()
        val config = ApplicationConfig("app-1")
        val cache = MemoryCache(dispatcher = Dispatchers.Unconfined)
        val strategy = CacheStrategyConvertAfterMemory(cache, cache)
        val viewModel = TyphoonViewModel(
            MapInfoRepositoryImpl(client, strategy, config, server.url("/info/").toString(), Dispatchers.Unconfined),
            TyphoonRepositoryImpl(client, strategy, config, server.url("/typhoon/").toString(), Dispatchers.Unconfined),
        )
        // The two loads are independent, so neither waits for the other.
        viewModel.fetchDetail()
        viewModel.fetchLayerSet()
        runUntilRest { viewModel.getLatestDetail() != null && !viewModel.isLayerSetEmpty() }

        // single() fails unless exactly one page was built.
        val page = viewModel.getLatestDetail()!!.details.single()
        // The page number comes from DisplayNumber ("10"), not from TyphoonNumber.
        assertEquals("10", page.number)
        // The pressure is the "0" value of CenterPressure, without its unit.
        assertEquals("965", page.pressure)
        // The one Estimated point comes first, marked true, and then the two Forecast points,
        // marked false. Both time forms are accepted, since three entries are expected.
        assertEquals(listOf(true, false, false), page.forecasts.map { it.isEstimate })
        assertEquals(false, viewModel.isLayerSetEmpty())
    }
}
