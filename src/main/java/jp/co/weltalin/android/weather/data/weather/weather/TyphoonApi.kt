/*
 * Declares the Retrofit call for typhoon information and maps its result set into TyphoonInfo.
 * Each result becomes one detail, and its forecast list puts the estimated positions before the
 * forecast ones. Every time in those lists is read by parseTyphoonTime.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import jp.co.weltalin.android.weather.feature.radar.impl.model.TyphoonInfo
import retrofit2.http.GET
import retrofit2.http.Query

interface TyphoonApi {
    @GET("typhoon")
    suspend fun getTyphoon(
        @Query("appid") appId: String,
        @Query("output") output: String = "json",
    ): GetTyphoonResponse
}

/**
 * Used in place of a pressure, speed or wind value that the response leaves empty.
 */
private const val NO_VALUE = "---"
private val JST = ZoneId.of("Asia/Tokyo")
private val COMPACT_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmm")

/** ISO times with an offset, or compact "yyyyMMddHHmm" times in Japan time. */
internal fun parseTyphoonTime(text: String): Long =
    runCatching { OffsetDateTime.parse(text).toInstant().toEpochMilli() }.getOrElse {
        // Text that is not ISO with an offset is read as yyyyMMddHHmm in Japan time, so a value
        // ending in 1230 becomes 12:30 at +09:00, which is 03:30 UTC. Text that fits neither form
        // throws DateTimeParseException.
        LocalDateTime.parse(text, COMPACT_TIME).atZone(JST).toInstant().toEpochMilli()
    }

/** No typhoon in the answer gives null. */
internal fun GetTyphoonResponse.toResult(): TyphoonInfo? {
    val results = resultSet.result
    if (results.isEmpty()) return null
    val details = results.map { result ->
        TyphoonInfo.TyphoonDetail(
            id = result.typhoonNumber,
            number = result.displayNumber,
            category = result.displayNumber,
            typhoonName = result.name,
            name = result.name,
            nameEnglish = "",
            code = result.typhoonNumber,
            pressure = result.centerPressure.value.ifEmpty { NO_VALUE },
            speed = result.movingSpeed.value.ifEmpty { NO_VALUE },
            windSpeed = result.maxWindSpeed.ifEmpty { NO_VALUE },
            instantWindSpeed = result.instWindSpeed.value.ifEmpty { NO_VALUE },
            imageUrl = result.image?.url.orEmpty(),
            forecasts = result.estimated.orEmpty().map {
                // Estimated entries are marked isEstimate true and forecast entries false, and a
                // missing list of either kind adds nothing. Unlike the detail fields, their empty
                // values are not replaced with NO_VALUE.
                TyphoonInfo.TyphoonForecast(
                    parseTyphoonTime(it.observationTime), it.intensity, it.movingDirection,
                    it.centerPressure.value, it.maxWindSpeed, it.instWindSpeed.value, isEstimate = true,
                )
            } + result.forecast.orEmpty().map {
                TyphoonInfo.TyphoonForecast(
                    parseTyphoonTime(it.observationTime), it.intensity, it.movingDirection,
                    it.centerPressure.value, it.maxWindSpeed, it.instWindSpeed.value, isEstimate = false,
                )
            },
        )
    }
    // The title joins the typhoon names in result order with a middle dot, so names A and B give
    // A・B.
    return TyphoonInfo(title = details.joinToString("・") { it.name }, details = details)
}
