/*
 * Models an hourly-observation response as maps from string keys to lists of Hourly readings, held
 * once at the top level and once inside Nearby, with each map and the Nearby wrapper marked
 * AssumeNoDataIfArray.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import jp.co.weltalin.android.weather.data.network.moshi.AssumeNoDataIfArray

@JsonClass(generateAdapter = true)
data class AmedasHourlyResponse(
    @Json(name = "hourly") @AssumeNoDataIfArray val hourly: Map<String, List<Hourly>>?,
    @Json(name = "nearby") @AssumeNoDataIfArray val nearby: Nearby?
) {
    @JsonClass(generateAdapter = true)
    data class Nearby(@Json(name = "hourly") @AssumeNoDataIfArray val hourly: Map<String, List<Hourly>>?)

    /**
     * Only date and time are required; temperature may be missing or null and is kept as a raw
     * string.
     */
    @JsonClass(generateAdapter = true)
    data class Hourly(
        @Json(name = "date") val date: String,
        @Json(name = "time") val time: String,
        @Json(name = "temperature") val temperature: String?
    )
}
