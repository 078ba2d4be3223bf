/*
 * Models a typhoon API's JSON response for Moshi's generated adapters, which parse the root
 * "ResultSet" down to each typhoon's "Result" entry. A Result holds the current observation plus
 * optional "Estimated" and "Forecast" lists, whose entries share its position, pressure, wind and
 * movement fields. Every reading stays a String, so callers parse numbers and times themselves. A
 * missing or null non-nullable field makes the generated adapter throw JsonDataException, which
 * fails the whole response.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Root object that the adapter is built for; the JSON must contain a "ResultSet" object or parsing
 * fails.
 */
@JsonClass(generateAdapter = true)
data class GetTyphoonResponse(
    @Json(name = "ResultSet")
    val resultSet: ResultSet
) {
    /**
     * Holds every typhoon in the response; an empty "Result" array gives an empty list rather than
     * null.
     */
    @JsonClass(generateAdapter = true)
    data class ResultSet(
        @Json(name = "Result")
        val result: List<Result>
    )

    /**
     * One typhoon's current state. Only image, estimated and forecast may be absent or null; every
     * other key must be present.
     */
    @JsonClass(generateAdapter = true)
    data class Result(
        @Json(name = "TyphoonNumber")
        val typhoonNumber: String,
        @Json(name = "DisplayNumber")
        val displayNumber: String,
        @Json(name = "Name")
        val name: String,
        @Json(name = "RefTime")
        val refTime: String,
        @Json(name = "ObservationTime")
        val observationTime: String,
        @Json(name = "Mode")
        val mode: String,
        @Json(name = "Scale")
        val scale: String,
        @Json(name = "Intensity")
        val intensity: String,
        @Json(name = "Location")
        val location: String,
        @Json(name = "Coordinates")
        val coordinates: Coordinates,
        @Json(name = "CenterPressure")
        val centerPressure: CenterPressure,
        @Json(name = "MaxWindSpeed")
        val maxWindSpeed: String,
        @Json(name = "InstWindSpeed")
        val instWindSpeed: InstWindSpeed,
        @Json(name = "MovingDirection")
        val movingDirection: String,
        @Json(name = "MovingSpeed")
        val movingSpeed: MovingSpeed,
        @Json(name = "Gaikyo")
        val gaikyo: String,
        @Json(name = "Image")
        val image: Image?,
        @Json(name = "Estimated")
        val estimated: List<Estimated>?,
        @Json(name = "Forecast")
        val forecast: List<Forecast>?
    )

    /**
     * Latitude and longitude arrive as strings and need parsing before any map or distance use.
     */
    @JsonClass(generateAdapter = true)
    data class Coordinates(
        @Json(name = "Lat")
        val lat: String,
        @Json(name = "Lon")
        val lon: String
    )

    @JsonClass(generateAdapter = true)
    data class CenterPressure(
        @Json(name = "0")
        val value: String,
        @Json(name = "@unit")
        val unit: String
    )

    @JsonClass(generateAdapter = true)
    data class InstWindSpeed(
        @Json(name = "0")
        val value: String,
        @Json(name = "@unit")
        val unit: String
    )

    @JsonClass(generateAdapter = true)
    data class MovingSpeed(
        @Json(name = "0")
        val value: String,
        @Json(name = "@unit")
        val unit: String
    )

    /**
     * Both this object and its url may be null, so callers check two levels before loading an
     * image.
     */
    @JsonClass(generateAdapter = true)
    data class Image(
        @Json(name = "Url")
        val url: String?
    )

    /**
     * Has the same fields as Forecast but lacks the identity fields of Result, so name and number
     * come from the enclosing Result.
     */
    @JsonClass(generateAdapter = true)
    data class Estimated(
        @Json(name = "RefTime")
        val refTime: String,
        @Json(name = "ObservationTime")
        val observationTime: String,
        @Json(name = "Intensity")
        val intensity: String,
        @Json(name = "Location")
        val location: String,
        @Json(name = "Coordinates")
        val coordinates: Coordinates,
        @Json(name = "CenterPressure")
        val centerPressure: CenterPressure,
        @Json(name = "MaxWindSpeed")
        val maxWindSpeed: String,
        @Json(name = "InstWindSpeed")
        val instWindSpeed: InstWindSpeed,
        @Json(name = "MovingDirection")
        val movingDirection: String,
        @Json(name = "MovingSpeed")
        val movingSpeed: MovingSpeed
    )

    /**
     * Separate from Estimated despite identical fields, so the two lists can be mapped or changed
     * independently.
     */
    @JsonClass(generateAdapter = true)
    data class Forecast(
        @Json(name = "RefTime")
        val refTime: String,
        @Json(name = "ObservationTime")
        val observationTime: String,
        @Json(name = "Intensity")
        val intensity: String,
        @Json(name = "Location")
        val location: String,
        @Json(name = "Coordinates")
        val coordinates: Coordinates,
        @Json(name = "CenterPressure")
        val centerPressure: CenterPressure,
        @Json(name = "MaxWindSpeed")
        val maxWindSpeed: String,
        @Json(name = "InstWindSpeed")
        val instWindSpeed: InstWindSpeed,
        @Json(name = "MovingDirection")
        val movingDirection: String,
        @Json(name = "MovingSpeed")
        val movingSpeed: MovingSpeed
    )
}
