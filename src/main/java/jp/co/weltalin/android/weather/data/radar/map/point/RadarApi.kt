package jp.co.weltalin.android.weather.data.radar.map.point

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
    return PointRadar(
        announceText = properties.summary.message,
        updateTime = properties.summary.now.time,
        points = properties.weatherList?.weather.orEmpty().map {
            PointRadar.Point(it.date, it.rain, RainType.fromCode(it.rainSnow), it.strength)
        },
    )
}

internal fun RadarSnowDepthResponse.toPointSnowDepth(): PointSnowDepth {
    val properties = features.first().properties
    return PointSnowDepth(
        displayText = properties.summary.message,
        entries = properties.weatherList.map {
            PointSnowDepth.Entry(it.date, PointSnowDepth.amountOf(it.depth), it.type)
        },
    )
}
