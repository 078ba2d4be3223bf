/*
 * Models the wind-point JSON for the radar map. It holds a list of features, and each feature has
 * a latitude/longitude object and properties that carry an observation string and a list of
 * per-time wind entries. Moshi converts it with one adapter per annotated class, nesting from the
 * top-level list down to each Weather entry.
 */
package jp.co.weltalin.android.weather.data.radar.map.wind

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapWindPointResponse(
    @Json(name = "features")
    val features: List<Feature>
) {
    @JsonClass(generateAdapter = true)
    data class Feature(
        @Json(name = "coordinates")
        val coordinates: Coordinate,
        @Json(name = "properties")
        val properties: Properties
    ) {
        /**
         * The coordinates are a JSON object with named latitude and longitude keys, not a
         * positional array.
         */
        @JsonClass(generateAdapter = true)
        data class Coordinate(
            @Json(name = "latitude")
            val latitude: Double,
            @Json(name = "longitude")
            val longitude: Double
        )

        @JsonClass(generateAdapter = true)
        data class Properties(
            @Json(name = "observation")
            val observation: String,
            @Json(name = "weatherList")
            val weatherList: WeatherList
        ) {
            @JsonClass(generateAdapter = true)
            data class WeatherList(
                @Json(name = "weather")
                val weather: List<Weather>
            ) {
                /**
                 * Only overview may be absent or null, and every other Weather field must be
                 * present. Speed is kept as text, while the direction angle is parsed as a number.
                 */
                @JsonClass(generateAdapter = true)
                data class Weather(
                    @Json(name = "type")
                    val type: String,
                    @Json(name = "date")
                    val date: String,
                    @Json(name = "speed")
                    val speed: String,
                    @Json(name = "directionAngle")
                    val directionAngle: Double,
                    @Json(name = "directionExpression")
                    val directionExpression: String,
                    @Json(name = "overview")
                    val overview: String?,
                )
            }
        }
    }
}
