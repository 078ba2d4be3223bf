/*
 * Maps a forecast JSON payload onto nested data classes that Moshi reads with compile-time
 * adapters and that can also go through Java serialization. Data flows from ForecastResponse
 * through forecast to its result list. Each Result holds hour, hour3 and day lists, and Hour and
 * Day share Weather. Instances are built once by the adapter and hold no mutable state.
 */
package jp.co.weltalin.android.weather.data.weather.forecast

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Moshi's generated adapter throws JsonDataException when any non-nullable property is missing or
 * null, so only fields typed with ? may be absent.
 */
@JsonClass(generateAdapter = true)
data class ForecastResponse(
    @Json(name = "forecast") val forecast: Forecast
) : Serializable {

    companion object {
        /**
         * A fixed UID keeps the serialized identity stable across builds. Every nested type must
         * stay Serializable, or writing the tree fails with NotSerializableException.
         */
        private const val serialVersionUID = 1L
    }

    @JsonClass(generateAdapter = true)
    data class Forecast(
        @Json(name = "result") val result: List<Result>
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * hour and hour3 share the Hour type, so changing Hour affects both lists.
     */
    @JsonClass(generateAdapter = true)
    data class Result(
        @Json(name = "hour") val hour: List<Hour>,
        @Json(name = "hour3") val hour3: List<Hour>,
        @Json(name = "day") val day: List<Day>
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * Every field here is non-null, so one missing key in any hour entry fails parsing of the
     * whole response.
     */
    @JsonClass(generateAdapter = true)
    data class Hour(
        @Json(name = "time") val time: String,
        @Json(name = "refTime") val refTime: String,
        @Json(name = "weather") val weather: Weather,
        @Json(name = "precip") val precip: Precip,
        @Json(name = "probPrecip") val probPrecip: Int,
        @Json(name = "windDirection") val windDirection: WindDirection,
        @Json(name = "windSpeed") val windSpeed: WindSpeed,
        @Json(name = "temp") val temp: Int,
        @Json(name = "humidity") val humidity: Int,
        @Json(name = "snowFall") val snowFall: Int
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * Only date, refTime, weather, temp and probPrecip are required. The rest decode to null when
     * their key is absent or null.
     */
    @JsonClass(generateAdapter = true)
    data class Day(
        @Json(name = "date") val date: String,
        @Json(name = "refTime") val refTime: String,
        @Json(name = "weather") val weather: Weather,
        @Json(name = "temp") val temp: Temp,
        @Json(name = "probPrecip") val probPrecip: Int,
        @Json(name = "probPrecipDetail") val probPrecipDetail: List<PrecipDetail>?,
        @Json(name = "wind") val wind: String?,
        @Json(name = "wave") val wave: String?,
        @Json(name = "sunrise") val sunrise: String?,
        @Json(name = "sunset") val sunset: String?,
        @Json(name = "reliability") val reliability: String?
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    @JsonClass(generateAdapter = true)
    data class Weather(
        @Json(name = "code") val code: Int,
        @Json(name = "telop") val telop: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * value is a String, unlike WindSpeed's Int, so it keeps whatever text the payload sends
     * without numeric parsing.
     */
    @JsonClass(generateAdapter = true)
    data class Precip(
        @Json(name = "value") val value: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    @JsonClass(generateAdapter = true)
    data class WindDirection(
        @Json(name = "code") val code: Int,
        @Json(name = "name") val name: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    @JsonClass(generateAdapter = true)
    data class WindSpeed(
        @Json(name = "value") val value: Int
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * min and max are required. Each Diff, Lower and Upper field is nullable on its own.
     */
    @JsonClass(generateAdapter = true)
    data class Temp(
        @Json(name = "min") val min: Int,
        @Json(name = "minDiff") val minDiff: Int?,
        @Json(name = "minLower") val minLower: Int?,
        @Json(name = "minUpper") val minUpper: Int?,
        @Json(name = "max") val max: Int,
        @Json(name = "maxDiff") val maxDiff: Int?,
        @Json(name = "maxLower") val maxLower: Int?,
        @Json(name = "maxUpper") val maxUpper: Int?
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * The explicit Json names keep the JSON keys fixed even if a Kotlin property is renamed.
     */
    @JsonClass(generateAdapter = true)
    data class PrecipDetail(
        @Json(name = "value") val value: Int,
        @Json(name = "time") val time: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }
}
