/*
 * Runs WindViewModel and SnowDepthViewModel against real repositories on a MockWebServer. The wind
 * test queues one reply with two model runs, and the snow-depth test uses a path dispatcher that
 * fails every request except the point request. Each repository gets fresh memory caches from
 * memory(). The tests cover the wind slider stepping from the run's base time, the message shown
 * for an older model run, and the snow depth at now and one step later while the layer request
 * fails.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mode

import com.mapbox.geojson.Point
import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.core.common.time.DateTimeParser
import jp.co.weltalin.android.weather.core.radar.map.point.PointSnowDepth.SnowDepthValue
import jp.co.weltalin.android.weather.core.radar.map.wind.WindModel
import jp.co.weltalin.android.weather.data.cache.impl.CacheStrategyConvertAfterMemory
import jp.co.weltalin.android.weather.data.cache.impl.CacheStrategyConvertBeforeMemory
import jp.co.weltalin.android.weather.data.cache.impl.MemoryCache
import jp.co.weltalin.android.weather.data.geocoder.GeocoderRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.map.info.MapInfoRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.map.point.MapPointRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.map.wind.MapWindRepositoryImpl
import jp.co.weltalin.android.weather.feature.radar.idleUntil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WindSnowDepthTimeTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    private val client = OkHttpClient()
    private val config = ApplicationConfig("app-1")
    /**
     * Each call makes a new cache, so no two strategies share entries.
     */
    private fun memory() = MemoryCache(dispatcher = Dispatchers.Unconfined)
    private val parser = DateTimeParser.instance()

    /**
     * JSON fragments for the two grid descriptions, spliced into windFeature; their values are
     * only carried through to the repository.
     */
    private val MSM = "\"minLat\":22.4,\"maxLat\":47.6,\"minLon\":120.0,\"maxLon\":150.0,\"latDiff\":0.1,\"lonDiff\":0.125,\"latPoints\":253,\"lonPoints\":241"
    private val GSM = "\"minLat\":-90.0,\"maxLat\":90.0,\"minLon\":0.0,\"maxLon\":359.5,\"latDiff\":0.5,\"lonDiff\":0.5,\"latPoints\":361,\"lonPoints\":720"

    @After
    fun tearDown() = server.shutdown()

    /**
     * Each run has base date 0900 and three slider times, 0800, 0900 and 1000; only the model, the
     * observation and the grid differ.
     */
    private fun windFeature(model: String, observation: String, grid: String) =
        """{"observation":"$observation","baseDate":"202601010900","model":"$model",$grid,"minVectorValue":-40.0,"maxVectorValue":40.0,
           "dateList":["202601010800","202601010900","202601011000"]}"""

    @Test
    fun windSliderTimeAndTheMessageOfAnOlderModelRun() {
        // The msm run is observed at 0900 and the gsm run at 0600, three hours earlier.
        server.enqueue(MockResponse().setBody("""{"features":[${windFeature("msm", "202601010900", MSM)},${windFeature("gsm", "202601010600", GSM)}]}"""))
        // The wind repository takes one before-memory and one after-memory strategy, and no
        // dispatcher argument.
        val repository = MapWindRepositoryImpl(
            client, CacheStrategyConvertBeforeMemory(memory(), memory()), CacheStrategyConvertAfterMemory(memory(), memory()),
            config, server.url("/v1/wind/").toString(),
        )
        val geocoder = GeocoderRepositoryImpl(client, client, CacheStrategyConvertAfterMemory(memory(), memory()), config,
            mapBaseUrl = server.url("/geo/").toString(), dispatcher = Dispatchers.Unconfined)
        val viewModel = WindViewModel(app, repository, geocoder)
        val message = viewModel.messageFlow() as StateFlow<String>
        val failed = viewModel.failToLoadFlow() as StateFlow<Boolean>
        viewModel.fetchWindInfo()
        // The sheet time is null until the wind info has loaded.
        idleUntil { viewModel.currentSheetTimeMillis() != null }
        val info = runBlocking { viewModel.distinctWindInfo().first() }!!
        val center = Point.fromLngLat(139.767, 35.681)

        // The slider moves by steps from the run's base time.
        viewModel.setWindOffset(-1)
        assertEquals(parser.parse("202601010800"), viewModel.currentSheetTimeMillis())
        viewModel.setWindOffset(2)
        assertEquals(null, viewModel.currentSheetTimeMillis())

        // A model run two hours or more before the update shows its time over the map.
        viewModel.updateWindArguments(info, WindModel.MSM, center)
        // Gives any message time to arrive before asserting that none does.
        repeat(20) { ShadowLooper.idleMainLooper() }
        assertEquals("", message.value)
        // The gsm run was observed at 0600, three hours before msm's 0900, so its time is shown
        // with the fixed suffix.
        viewModel.updateWindArguments(info, WindModel.GSM, center)
        idleUntil { message.value.isNotEmpty() }
        assertTrue(message.value.endsWith("発表の予報を表示中"))
        assertEquals(false, failed.value)
    }

    @Test
    fun snowDepthNowIsTheLatestObservationAndFailedLayersShowTheError() {
        // Only point snow-depth requests succeed; /info/ and the rest get 500, which sets
        // failToLoad.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                // Two observations, 10 at 0800 and 12 at 0900, and one forecast of 0 at 1200.
                request.path!!.startsWith("/point/snowdepth") -> MockResponse().setBody(
                    """{"features":[{"properties":{"summary":{"message":"積雪 12cm"},"weatherList":[
                      {"date":"202601010800","depth":10,"type":"observation"},{"date":"202601010900","depth":12,"type":"observation"},
                      {"date":"202601011200","depth":0,"type":"forecast"}]}}]}""",
                )
                else -> MockResponse().setResponseCode(500)
            }
        }
        val strategy = CacheStrategyConvertAfterMemory(memory(), memory())
        val viewModel = SnowDepthViewModel(
            app,
            MapInfoRepositoryImpl(client, strategy, config, server.url("/info/").toString(), Dispatchers.Unconfined),
            MapPointRepositoryImpl(app, client, strategy, config, server.url("/point/").toString(), Dispatchers.Unconfined),
            GeocoderRepositoryImpl(client, client, strategy, config, mapBaseUrl = server.url("/geo/").toString(), dispatcher = Dispatchers.Unconfined),
        )
        val failed = viewModel.failToLoadFlow() as StateFlow<Boolean>
        val depth = viewModel.getSnowDepthFlow() as StateFlow<*>
        viewModel.fetchLayerSet()
        viewModel.setCenter(Point.fromLngLat(139.767, 35.681))
        // Waits for both the failure flag and a depth value.
        idleUntil { failed.value && depth.value != SnowDepthValue.NoSnowDepth }

        assertTrue(failed.value)
        // Now is the latest observation, 0900 with 12, not the later forecast.
        assertEquals(SnowDepthValue.SnowDepthAmount(12), depth.value)
        // One step on, the depth shown is NoSnowDepth; the only entry after 0900 is the 1200
        // forecast, whose depth is 0.
        viewModel.setOffset(1)
        idleUntil { depth.value == SnowDepthValue.NoSnowDepth }
        assertEquals(SnowDepthValue.NoSnowDepth, depth.value)
    }
}
