/*
 * Declares the Retrofit calls for the rain radar and snow depth at a point, and turns their
 * responses into the core PointRadar and PointSnowDepth models. Every query value is passed as a
 * string. Each mapper reads only the first feature of its response, and first() throws
 * NoSuchElementException when there is none.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import jp.co.weltalin.android.weather.core.common.time.DateTimeParser
import jp.co.weltalin.android.weather.core.radar.map.point.PointRadar
import jp.co.weltalin.android.weather.core.radar.map.point.PointSnowDepth
import jp.co.weltalin.android.weather.core.radar.map.point.RainType
import retrofit2.http.GET
import retrofit2.http.Query

internal interface RadarApi {
    @GET("radar")
    suspend fun getRadar(
        @Query("appid") appId: String,
        @Query("coordinates") coordinates: String,
        @Query("z") z: String,
        @Query("unit") unit: String,
    ): RadarResponse

    @GET("snowdepth")
    suspend fun getSnowDepth(
        @Query("appid") appId: String,
        @Query("coordinates") coordinates: String,
        @Query("span") span: String,
        @Query("past") past: String,
    ): RadarSnowDepthResponse
}

/** A response without a feature is an error. */
internal fun RadarResponse.toPointRadar(): PointRadar {
    val properties = features.first().properties
    val parser = DateTimeParser.instance()
    val now = properties.summary.now.time
    val weather = properties.weatherList?.weather.orEmpty()
    // currentIndex is the first step whose date text equals the summary's now text, compared
    // before either is parsed. With no match, or with no weather list at all, indexOfFirst gives
    // -1 and coerceAtLeast turns it into 0. For steps dated A, B and C with now B, it is 1.
    return PointRadar(
        announceText = properties.summary.message,
        updateTime = parser.parse(now),
        currentIndex = weather.indexOfFirst { it.date == now }.coerceAtLeast(0),
        points = weather.map {
            PointRadar.Point(parser.parse(it.date), it.rain, RainType.fromCode(it.rainSnow), it.strength)
        },
    )
}

internal fun RadarSnowDepthResponse.toPointSnowDepth(): PointSnowDepth {
    val properties = features.first().properties
    return PointSnowDepth(
        displayText = properties.summary.message,
        entries = properties.weatherList.map {
            // Snow depth dates stay as the response's text; only the depth goes through
            // PointSnowDepth.amountOf.
            PointSnowDepth.Entry(it.date, PointSnowDepth.amountOf(it.depth), it.type)
        },
    )
}
