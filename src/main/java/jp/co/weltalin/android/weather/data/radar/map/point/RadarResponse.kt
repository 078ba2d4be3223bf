/*
 * Describes the JSON body of a radar point lookup as nested data classes that Moshi reads and
 * writes. The root holds a features array, each feature holds a properties object, and properties
 * holds a summary plus an optional weather list. Each @Json annotation binds a property to its
 * JSON key, and several Kotlin names differ in case from the keys they read.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class RadarResponse(@Json(name = "features") val features: List<Feature>) {

    /**
     * One element of the features array; its adapter reads only the properties key and skips any
     * other key in the feature object.
     */
    @JsonClass(generateAdapter = true)
    data class Feature(@Json(name = "properties") val properties: Properties) {

        /**
         * summary is required and non-null when read, while weatherList stays null if its key is
         * absent or holds JSON null.
         */
        @JsonClass(generateAdapter = true)
        data class Properties(
            @Json(name = "summary") val summary: Summary,
            @Json(name = "weatherList") val weatherList: WeatherList?,
        ) {
            /**
             * The lowercase keys rainfall and rainstop feed rainFall and rainStop, and both may be
             * null, unlike message and now.
             */
            @JsonClass(generateAdapter = true)
            data class Summary(
                @Json(name = "message") val message: String,
                @Json(name = "now") val now: Now,
                @Json(name = "rainfall") val rainFall: RainFall?,
                @Json(name = "rainstop") val rainStop: RainStop?,
            ) {
                /**
                 * Carries rainfall as a flag alongside a time string.
                 */
                @JsonClass(generateAdapter = true)
                data class Now(
                    @Json(name = "rainfall") val rainFall: Boolean,
                    @Json(name = "time") val time: String,
                )
                /**
                 * Here rain is fractional while rainsnow and timeLeft are whole numbers, so JSON
                 * values for these fields must fit those types.
                 */
                @JsonClass(generateAdapter = true)
                data class RainFall(
                    @Json(name = "rainfall") val rainFall: Boolean,
                    @Json(name = "time") val time: String,
                    @Json(name = "timeLeft") val timeLeft: Int,
                    @Json(name = "rain") val rain: Double,
                    @Json(name = "rainsnow") val rainSnow: Int,
                )
                @JsonClass(generateAdapter = true)
                data class RainStop(
                    @Json(name = "rainstop") val rainStop: Boolean,
                    @Json(name = "time") val time: String,
                    @Json(name = "timeLeft") val timeLeft: Int,
                )
            }

            /**
             * Element type of WeatherList.weather; its rainsnow key maps to the rainSnow property.
             */
            @JsonClass(generateAdapter = true)
            data class Weather(
                @Json(name = "date") val date: String,
                @Json(name = "rain") val rain: Double,
                @Json(name = "rainsnow") val rainSnow: Int,
                @Json(name = "type") val type: String,
                @Json(name = "strength") val strength: String,
            )

            /**
             * Both the holder and this list are nullable, so callers must handle a null
             * WeatherList and a null weather list separately.
             */
            @JsonClass(generateAdapter = true)
            data class WeatherList(
                @Json(name = "weather") val weather: List<Weather>?
            )
        }
    }
}
