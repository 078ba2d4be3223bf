/*
 * Runs LightningViewModel and RainSnowViewModel against a real MapInfoRepositoryImpl. The
 * repository is backed by a MockWebServer, a memory cache and Unconfined dispatchers, and each
 * test queues exactly one reply. The view models load asynchronously, so each check waits with
 * idleUntil before asserting. The first test moves the lightning slider across the frames, and the
 * second shows the no-data message when the layer set is empty.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mode

import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.core.common.time.DateTimeParser
import jp.co.weltalin.android.weather.data.cache.impl.CacheStrategyConvertAfterMemory
import jp.co.weltalin.android.weather.data.cache.impl.MemoryCache
import jp.co.weltalin.android.weather.data.radar.map.info.MapInfoRepositoryImpl
import jp.co.weltalin.android.weather.feature.radar.idleUntil
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LightningTimeSliderTest {
    /**
     * A new server for each test instance, shut down after each test.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun sliderOffsetPicksTheFrameTimeAroundNow() {
        server.enqueue(
            MockResponse().setBody(
                """{"observation":"202601010905","dataList":[
                  {"time":"202601010855","tileset":"t","layer":"a"},{"time":"202601010900","tileset":"t","layer":"b"},
                  {"time":"202601010905","tileset":"t","layer":"c"}]}""",
            ),
        )
        // The same MemoryCache is passed as both arguments of the cache strategy.
        val cache = MemoryCache(dispatcher = Dispatchers.Unconfined)
        val repository = MapInfoRepositoryImpl(
            OkHttpClient(), CacheStrategyConvertAfterMemory(cache, cache), ApplicationConfig("app-1"),
            server.url("/info/").toString(), Dispatchers.Unconfined,
        )
        val viewModel = LightningViewModel(repository)
        viewModel.fetchLayerSet()
        // The sheet time stays null until the layer set has arrived.
        idleUntil { viewModel.getSheetTime() != null }
        val parser = DateTimeParser.instance()
        // Observation 0905 equals the last frame, so offset 0 is the 0905 frame.
        assertEquals(parser.parse("202601010905"), viewModel.getSheetTime())
        assertEquals("/info/thunder?appid=app-1", server.takeRequest().path)

        // Two frames back from 0905 is 0855.
        viewModel.updateSheetOffset(-2)
        idleUntil { viewModel.getSheetTime() == parser.parse("202601010855") }
        assertEquals(parser.parse("202601010855"), viewModel.getSheetTime())

        // An offset past the last frame has no time.
        viewModel.updateSheetOffset(1)
        idleUntil { viewModel.getSheetTime() == null }
        assertEquals(null, viewModel.getSheetTime())
    }

    @Test
    fun rainSnowWithoutFramesShowsTheNoDataMessage() {
        // An observation time but no frames.
        server.enqueue(MockResponse().setBody("""{"observation":"202601010905","dataList":[]}"""))
        val cache = MemoryCache(dispatcher = Dispatchers.Unconfined)
        val repository = MapInfoRepositoryImpl(
            OkHttpClient(), CacheStrategyConvertAfterMemory(cache, cache), ApplicationConfig("app-1"),
            server.url("/info/").toString(), Dispatchers.Unconfined,
        )
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val viewModel = RainSnowViewModel(app, repository)
        viewModel.fetchLayerSet()
        // Waits for the one request and for a non-empty message, read through the StateFlow behind
        // messageFlow().
        idleUntil { server.requestCount == 1 && (viewModel.messageFlow() as kotlinx.coroutines.flow.StateFlow<String>).value.isNotEmpty() }
        assertEquals(
            app.getString(jp.co.weltalin.android.weather.feature.radar.R.string.rain_snow_no_data_message),
            (viewModel.messageFlow() as kotlinx.coroutines.flow.StateFlow<String>).value,
        )
        // With no frames, no layer set is kept as the latest one.
        assertEquals(null, viewModel.getLatestLayerSet())
    }
}
