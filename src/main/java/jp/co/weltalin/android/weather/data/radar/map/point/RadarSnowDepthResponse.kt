/*
 * Declares the nested shape of the snow-depth response, which Moshi binds by the @Json names. It
 * holds features, and each feature has properties with a summary message and a list of dated
 * weather entries.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadarSnowDepthResponse(
    @Json(name = "features")
    val features: List<Feature>
) {

    @JsonClass(generateAdapter = true)
    data class Feature(
        @Json(name = "properties")
        val properties: Properties
    )

    @JsonClass(generateAdapter = true)
    data class Properties(
        @Json(name = "summary")
        val summary: Summary,
        @Json(name = "weatherList")
        val weatherList: List<Weather>
    )

    @JsonClass(generateAdapter = true)
    data class Summary(
        @Json(name = "message")
        val message: String
    )

    /**
     * Every field here has a non-null Kotlin type, and depth is bound as an Int.
     */
    @JsonClass(generateAdapter = true)
    data class Weather(
        @Json(name = "date")
        val date: String,
        @Json(name = "depth")
        val depth: Int,
        @Json(name = "type")
        val type: String
    )
}
