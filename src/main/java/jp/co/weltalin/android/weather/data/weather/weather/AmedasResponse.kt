/*
 * Models the latest-observation response as a required Latest reading for the main station and an
 * optional Nearby wrapper that holds another Latest, with the nearby field marked
 * AssumeNoDataIfArray; each class asks Moshi to generate its adapter.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import jp.co.weltalin.android.weather.data.network.moshi.AssumeNoDataIfArray

@JsonClass(generateAdapter = true)
data class AmedasResponse(
    @Json(name = "latest") val latest: Latest,
    @Json(name = "nearby") @AssumeNoDataIfArray val nearby: Nearby?
) {
    @JsonClass(generateAdapter = true)
    data class Nearby(@Json(name = "latest") val latest: Latest?)

    /**
     * date, time and wind must be present, and each measurement is kept as a nullable raw string;
     * the property sunshine60m is read from the JSON key sunshine60.
     */
    @JsonClass(generateAdapter = true)
    data class Latest(
        @Json(name = "date") val date: String,
        @Json(name = "time") val time: String,
        @Json(name = "pressure") val pressure: String?,
        @Json(name = "temperature") val temperature: String?,
        @Json(name = "relativeHumidity") val relativeHumidity: String?,
        @Json(name = "precipitation1h") val precipitation1h: String?,
        @Json(name = "wind") val wind: Wind,
        @Json(name = "sunshine60") val sunshine60m: String?
    )

    /**
     * The wind object itself is required, but velocity and direction may each be null.
     */
    @JsonClass(generateAdapter = true)
    data class Wind(
        @Json(name = "velocity") val velocity: String?,
        @Json(name = "direction") val direction: String?
    )
}
