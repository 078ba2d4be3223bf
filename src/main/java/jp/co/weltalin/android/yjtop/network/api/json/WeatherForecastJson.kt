/*
 * Parses a weather forecast response into a location code, an optional current temperature and a
 * required list of hourly entries, each read as a HourJson.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The JSON key is all lower-case localjis. temperatureNow is a nullable Float, while hourly
 * temperatures are Int.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WeatherForecastJson @JsonCreator constructor(
    @JsonProperty(value = "localjis", required = true) val localJis: String,
    @JsonProperty("temperatureNow") val temperatureNow: Float?,
    @JsonProperty(value = "hours", required = true) val hours: List<HourJson>
) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    class HourJson @JsonCreator constructor(
        @JsonProperty(value = "time", required = true) val time: Long,
        @JsonProperty(value = "probPrecip", required = true) val probPrecip: Int, //降水確率[%]
        @JsonProperty(value = "iconUrl", required = true) val iconUrl: String,
        @JsonProperty(value = "temperature", required = true) val temperature: Int //気温[℃]
    )
}
