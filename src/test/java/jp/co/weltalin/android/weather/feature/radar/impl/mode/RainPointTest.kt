/*
 * Runs RainViewModel with real info, point, feature and geocoder repositories, all pointed at one
 * MockWebServer that answers by path. Giving the view model a location, with fetching on, leads to
 * the point rain request and the address lookup, and the layer set comes from the info path.
 * runUntilRest drives the work until both the address and the layer set are in. The test then
 * checks the address, the point rain summary and entries, and that no rain band id is set.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mode

import com.mapbox.geojson.Point
import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress
import jp.co.weltalin.android.weather.data.cache.impl.CacheStrategyConvertAfterMemory
import jp.co.weltalin.android.weather.data.cache.impl.MemoryCache
import jp.co.weltalin.android.weather.data.geocoder.GeocoderRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.map.feature.MapFeatureRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.map.info.MapInfoRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.map.point.MapPointRepositoryImpl
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RainPointTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun tappedPlaceGetsItsRainAndAddress() {
        // A path dispatcher rather than a queue, because the requests may arrive in any order.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                return MockResponse().setBody(
                    when {
                        // Point rain has a summary message and two entries: an observation at 0950
                        // with 1.5 rain, and a forecast at 1000 with 0.0 rain.
                        path.startsWith("/point/radar") ->
                            """{"features":[{"properties":{"summary":{"message":"10時ごろ雨がやみます","now":{"rainfall":true,"time":"202601010950"}},
                              "weatherList":{"weather":[{"date":"202601010950","rain":1.5,"rainsnow":3,"type":"observation","strength":"弱い雨"},
                              {"date":"202601011000","rain":0.0,"rainsnow":3,"type":"forecast","strength":"－"}]}}}]}"""
                        path.startsWith("/geo/") ->
                            """{"Feature":[{"Property":{"Country":{"Code":"JP"},"AddressElement":[
                              {"Name":"東京都","Kana":"とうきょうと","Level":"prefecture","Code":"13"},
                              {"Name":"千代田区","Kana":"ちよだく","Level":"city","Code":"13101"}]}}]}"""
                        else ->
                            """{"observation":"202601010950","dataList":[{"time":"202601010950","tileset":"t","layer":"a"}]}"""
                    },
                )
            }
        }
        val client = OkHttpClient()
        val config = ApplicationConfig("app-1")
        val cache = MemoryCache(dispatcher = Dispatchers.Unconfined)
        // One cache strategy shared by all four repositories.
        val strategy = CacheStrategyConvertAfterMemory(cache, cache)
        val app = RuntimeEnvironment.getApplication()
        val viewModel = RainViewModel(
            app,
            MapInfoRepositoryImpl(client, strategy, config, server.url("/info/").toString(), Dispatchers.Unconfined),
            MapPointRepositoryImpl(app, client, strategy, config, server.url("/point/").toString(), Dispatchers.Unconfined),
            MapFeatureRepositoryImpl(client, strategy, config, server.url("/feature/").toString(), Dispatchers.Unconfined),
            GeocoderRepositoryImpl(client, client, strategy, config, mapBaseUrl = server.url("/geo/").toString(), dispatcher = Dispatchers.Unconfined),
        )
        // Cast so the current address can be read straight from value.
        val address = viewModel.getAddressFlow() as StateFlow<GeolocationAddress?>
        viewModel.setFetchEnabled(true)
        // fromLngLat takes longitude first: 139.767, 35.681.
        viewModel.updateLocation(Point.fromLngLat(139.767, 35.681))
        // Keeps running pending work until the condition holds.
        runUntilRest { address.value != null && viewModel.getCurrentLayerSet() != null }

        assertEquals("東京都千代田区", address.value!!.areaName)
        // first() returns the flow's current point rain, which must be non-null by now.
        val rain = runBlocking { viewModel.getPointRadarFlow().first() }!!
        assertEquals("10時ごろ雨がやみます", rain.announceText)
        // Item 1 is the 1000 forecast entry, and its strength text "－" comes through unchanged.
        assertEquals("－", rain.getItem(1)!!.strengthText)
        // With no rain band in the frame, none is asked for.
        assertEquals(null, runBlocking { viewModel.getRainbandFeatureIdFlow().first() })
    }
}
