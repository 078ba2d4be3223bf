/*
 * Loads wind information for two models from a MockWebServer, then loads the wind at one place.
 * That second request carries the base time taken from the information. MapWindRepositoryImpl gets
 * one convert-before and one convert-after cache strategy, each on fresh memory caches. loadInfo
 * must come first, because loadPoint takes its result.
 */
package jp.co.weltalin.android.weather

import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.core.common.time.DateTimeParser
import jp.co.weltalin.android.weather.core.radar.map.wind.WindModel
import jp.co.weltalin.android.weather.data.cache.impl.CacheStrategyConvertAfterMemory
import jp.co.weltalin.android.weather.data.cache.impl.CacheStrategyConvertBeforeMemory
import jp.co.weltalin.android.weather.data.cache.impl.MemoryCache
import jp.co.weltalin.android.weather.data.radar.map.wind.MapWindRepositoryImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WindRepositoryTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * One model's JSON: shared times and a three-entry date list, with the model's grid fields
     * spliced in.
     */
    private fun feature(model: String, grid: String) =
        """{"observation":"202601010900","baseDate":"202601010900","model":"$model",$grid,
           "minVectorValue":-40.0,"maxVectorValue":40.0,"dateList":["202601010800","202601010900","202601011000"]}"""

    @Test
    fun pointWindOfATappedPlaceStartsAtTheBaseTime() = runBlocking {
        server.enqueue(
            MockResponse().setBody(
                """{"features":[
                  ${feature("msm", "\"minLat\":22.4,\"maxLat\":47.6,\"minLon\":120.0,\"maxLon\":150.0,\"latDiff\":0.1,\"lonDiff\":0.125,\"latPoints\":253,\"lonPoints\":241")},
                  ${feature("gsm", "\"minLat\":-90.0,\"maxLat\":90.0,\"minLon\":0.0,\"maxLon\":359.5,\"latDiff\":0.5,\"lonDiff\":0.5,\"latPoints\":361,\"lonPoints\":720")}]}""",
            ),
        )
        server.enqueue(
            MockResponse().setBody(
                """{"features":[{"coordinates":{"latitude":35.681,"longitude":139.767},"properties":{"observation":"202601010900",
                  "weatherList":{"weather":[
                    {"type":"forecast","date":"202601010800","speed":"3.4","directionAngle":90.0,"directionExpression":"E","overview":"calm"},
                    {"type":"forecast","date":"202601010900","speed":"5.6","directionAngle":180.0,"directionExpression":"S","overview":"breeze"}]}}}]}""",
            ),
        )
        fun memory() = MemoryCache(dispatcher = Dispatchers.Unconfined)
        val repository = MapWindRepositoryImpl(
            OkHttpClient(),
            CacheStrategyConvertBeforeMemory(memory(), memory()),
            CacheStrategyConvertAfterMemory(memory(), memory()),
            ApplicationConfig("app-1"),
            server.url("/v1/wind/").toString(),
        )

        val info = repository.loadInfo().getOrThrow()
        assertEquals(DateTimeParser.instance().parse("202601010900"), info.baseTime)
        // The base date is the second of the three dateList entries, so its index is 1.
        assertEquals(1, info.baseTimeIndex)
        // GSM is cut to ±85° and widened to -180..180 with one more column.
        val gsm = info.propertiesOf(WindModel.GSM)
        // At 0.5° steps, -85..85 gives 170 / 0.5 + 1 = 341 rows and -180..180 gives 360 / 0.5 + 1
        // = 721 columns.
        assertEquals(341, gsm.latPoints)
        assertEquals(721, gsm.lonPoints)
        assertEquals(-180.0, gsm.startLon, 0.0)
        // MSM already fits and keeps its 253 rows.
        assertEquals(253, info.propertiesOf(WindModel.MSM).latPoints)
        // Consumes the info request so the next takeRequest returns the point request.
        server.takeRequest()

        val point = repository.loadPoint(info, WindModel.MSM, 35.68123, 139.76712).getOrThrow()
        val request = server.takeRequest().path!!
        // Only the prefix is pinned, so parameters after basetime may vary.
        assertEquals(true, request.startsWith("/v1/wind/point?appid=app-1&model=msm&coordinates=139.767%2C35.681&basetime=202601010900"))
        // Index 0 counts from the base time. It is the second listed entry, the one dated at the
        // base, not the first.
        assertEquals("S", point.getStatusAt(0)!!.directionExpression)
        // A speed of 5.6 rounds to 6.
        assertEquals(6f, point.getStatusAt(0)!!.roundedSpeed)
    }
}
