/*
 * Runs radar data repositories against a MockWebServer, each built with the server's URL as its
 * base and with fresh in-memory caches. Each test enqueues one JSON body, calls the repository,
 * and checks the parsed model and, where it matters, the exact request path taken with
 * takeRequest. Results come back as Kotlin Result values, so failures are checked with isFailure
 * or exceptionOrNull rather than by catching. The last test uses the settings datastore and no
 * server.
 */
package jp.co.weltalin.android.weather

import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.core.common.config.WEATHER_LIBRARY_VERSION
import jp.co.weltalin.android.weather.data.cache.impl.CacheStrategyConvertAfterMemory
import jp.co.weltalin.android.weather.core.common.coordinate.CoordinateFormatter
import jp.co.weltalin.android.weather.core.common.geocoder.GeocoderException
import jp.co.weltalin.android.weather.core.radar.map.point.RainType
import jp.co.weltalin.android.weather.data.cache.impl.MemoryCache
import jp.co.weltalin.android.weather.data.datastore.repository.RadarSettingsRepositoryImpl
import jp.co.weltalin.android.weather.data.geocoder.GeocoderRepositoryImpl
import kotlinx.coroutines.flow.first
import jp.co.weltalin.android.weather.data.radar.map.point.MapPointRepositoryImpl
import org.robolectric.RuntimeEnvironment
import jp.co.weltalin.android.weather.data.radar.map.info.MapInfoRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.notice.RadarNoticeRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.status.RadarStatusRepositoryImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RadarRepositoriesTest {
    private val server = MockWebServer()
    private val client = OkHttpClient()
    /**
     * The appid query parameter expected in the request paths below comes from this value.
     */
    private val config = ApplicationConfig(appId = "app-1")

    /**
     * Two new memory caches on each call, each handed Dispatchers.Unconfined, so no test sees
     * another test's cached data.
     */
    private fun strategy() = CacheStrategyConvertAfterMemory(MemoryCache(dispatcher = Dispatchers.Unconfined), MemoryCache(dispatcher = Dispatchers.Unconfined))

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun radarStatusTakesModesForThisLibraryAndIsCached() = runBlocking {
        // Two mode entries with different library fields, and wind must come from the entry whose
        // show is true. Rain/snow has only a start time, while snow depth has a start and an end.
        server.enqueue(
            MockResponse().setBody(
                """{"mode":[
                  {"library":{"list":[1]},"wind":{"show":false}},
                  {"library":{"min":1,"max":$WEATHER_LIBRARY_VERSION},"wind":{"show":true},
                   "rainsnow":{"start":"2000-01-01T00:00:00+09:00"},
                   "snowdepth":{"start":"2000-01-01T00:00:00+09:00","end":"2001-01-01T00:00:00+09:00"}}]}""",
            ),
        )
        val repository = RadarStatusRepositoryImpl(client, strategy(), server.url("/dl/weather/").toString())

        val status = repository.radarStatus().getOrThrow()!!
        assertTrue(status.isWindAvailable)
        assertTrue(status.isRainSnowAvailable)
        assertFalse(status.isSnowDepthAvailable)
        // The relative path is appended after the base URL's trailing slash.
        assertEquals("/dl/weather/radar/status.json", server.takeRequest().path)

        // The second call within the memory lifetime makes no request.
        assertEquals(status, repository.radarStatus().getOrThrow())
        // Still one request, because the second result came from memory.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun radarNoticeForOtherAppsIsSkipped() = runBlocking {
        // The first notice lists only another app's id. The second has no app restriction and is
        // the one returned.
        server.enqueue(
            MockResponse().setBody(
                """{"notice":[{"message":"other","app":{"ids":["app-2"]}},{"message":"ours","url":"https://x.example/"}]}""",
            ),
        )
        val notice = RadarNoticeRepositoryImpl(client, strategy(), config, server.url("/").toString())
            .radarNotice().getOrThrow()
        assertEquals("ours", notice.message)
    }

    @Test
    fun radarNoticeFailureWithoutCacheIsAFailure() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(500))
        val result = RadarNoticeRepositoryImpl(client, strategy(), config, server.url("/").toString()).radarNotice()
        // With empty caches there is nothing to fall back to, so a 500 comes back as a failed
        // Result rather than a thrown exception.
        assertTrue(result.isFailure)
    }

    @Test
    fun rainLayersCarryTheRainband() = runBlocking {
        server.enqueue(
            MockResponse().setBody(
                """{"observation":"202601010900","rainband":{"observation":"202601010850","present":true},
                  "dataList":[{"time":"202601010900","tileset":"t1","layer":"l1","rainband":{"featureId":"f1"}},
                              {"time":"202601010905","tileset":"t1","layer":"l2"}]}""",
            ),
        )
        val rain = MapInfoRepositoryImpl(client, strategy(), config, server.url("/v1/info/").toString()).rain().getOrThrow()
        assertEquals("/v1/info/rain?appid=app-1", server.takeRequest().path)
        assertTrue(rain.rainbandPresent)
        // Layers keep their positions: the layer without a rainband block maps to null.
        assertEquals(listOf("f1", null), rain.layers.map { it.rainbandFeatureId })
    }

    @Test
    fun pointRadarRequestsTheRoundedPlace() = runBlocking {
        server.enqueue(
            MockResponse().setBody(
                """{"features":[{"properties":{"summary":{"message":"rain stops at 10:00","now":{"rainfall":true,"time":"202601010950"}},
                  "weatherList":{"weather":[{"date":"202601010950","rain":1.5,"rainsnow":6,"type":"observation","strength":"weak"}]}}}]}""",
            ),
        )
        val point = MapPointRepositoryImpl(RuntimeEnvironment.getApplication(), client, strategy(), config, server.url("/v1/").toString())
            .pointRadar(latitude = 35.68123, longitude = 139.76712).getOrThrow()
        // Coordinates go longitude first, rounded to three decimals (139.76712 becomes 139.767 and
        // 35.68123 becomes 35.681), joined by an encoded comma.
        assertEquals("/v1/radar?appid=app-1&coordinates=139.767%2C35.681&z=15&unit=1", server.takeRequest().path)
        assertEquals("rain stops at 10:00", point.announceText)
        // The single weather entry is expected to parse as snow.
        assertEquals(RainType.SNOW, point.points.single().rainType)
    }

    @Test
    fun geocoderAsksByGeohashAndRefusesForeignPlaces() = runBlocking {
        // Pins CoordinateFormatter.encode on a fixed pair before it is used to build the expected
        // geohash parameter.
        assertEquals("u4pruyd", CoordinateFormatter.encode(57.64911, 10.40744))
        server.enqueue(
            MockResponse().setBody(
                """{"Feature":[{"Property":{"Country":{"Code":"JP"},"AddressElement":[
                  {"Name":"東京都","Kana":"とうきょうと","Level":"prefecture","Code":"13"},
                  {"Name":"千代田区","Kana":"ちよだく","Level":"city","Code":"13101"},
                  {"Name":"丸の内","Kana":"まるのうち","Level":"oaza","Code":"13101005"}]}}]}""",
            ),
        )
        // Served to the second lookup: a non-JP country code.
        server.enqueue(MockResponse().setBody("""{"Feature":[{"Property":{"Country":{"Code":"US"}}}]}"""))
        val repository = GeocoderRepositoryImpl(client, client, strategy(), config, mapBaseUrl = server.url("/geo/").toString())

        val address = repository.requestForMap(35.68123, 139.76712).getOrThrow()
        // The area name joins the prefecture and city names, and the code is the city's. The oaza
        // element takes part in neither.
        assertEquals("東京都千代田区", address.areaName)
        assertEquals("13101", address.code)
        // The place is sent as a geohash of the coordinates, not as raw numbers.
        assertTrue(server.takeRequest().path!!.contains("geohash=" + CoordinateFormatter.encode(35.68123, 139.76712)))

        val error = repository.requestForMap(40.7, -74.0).exceptionOrNull() as GeocoderException
        // A foreign country gives a failed Result carrying a GeocoderException with reason
        // FOREIGN_COUNTRY.
        assertEquals(GeocoderException.Reason.FOREIGN_COUNTRY, error.reason)
    }

    @Test
    fun zoomLevelBelowSevenIsSavedAsTheDefault() = runBlocking {
        val settings = RadarSettingsRepositoryImpl(RuntimeEnvironment.getApplication())
        settings.updateZoomLevel(6.5)
        // 6.5 is below the limit and is stored as 9.0. 7.0 is kept, so the limit itself is
        // allowed.
        assertEquals(9.0, settings.getStream().first().zoomLevel, 0.0)
        settings.updateZoomLevel(7.0)
        assertEquals(7.0, settings.getStream().first().zoomLevel, 0.0)
    }
}
