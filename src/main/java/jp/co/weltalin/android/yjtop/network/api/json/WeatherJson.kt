/*
 * Parses a weather response in which the current temperature and the daily forecasts sit inside a
 * nested weather object rather than at the root.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * No property is marked required. lat and lon are read as Double coordinates, and weather is
 * deserialized as WeatherWeatherJson.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WeatherJson @JsonCreator constructor(
    @JsonProperty("isRegistered") val isRegistered: Boolean,
    @JsonProperty("jis") val jis: String,
    @JsonProperty("lat") val lat: Double,
    @JsonProperty("lon") val lon: Double,
    @JsonProperty("areaName") val areaName: String,
    @JsonProperty("weather") val weather: WeatherWeatherJson
) {

    /**
     * Each daily entry keeps day as a raw String and reads both temperatures and precipitationRate
     * as Int.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ForecastJSON @JsonCreator constructor(
        @JsonProperty("day") val day: String,
        @JsonProperty("highestTemperature") val highestTemperature: Int,
        @JsonProperty("imageUrl") val imageUrl: String,
        @JsonProperty("lowestTemperature") val lowestTemperature: Int,
        @JsonProperty("precipitationRate") val precipitationRate: Int
    )

    /**
     * currentTemperature is a nullable Float, but forecasts is a non-null list.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class WeatherWeatherJson @JsonCreator constructor(
        @JsonProperty("currentTemperature") val currentTemperature: Float?,
        @JsonProperty("forecasts") val forecasts: List<ForecastJSON>
    )
}
