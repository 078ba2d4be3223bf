/*
 * Jackson binds a wind-and-rain response into nested immutable data classes: each feature pairs a
 * coordinate with properties, and the properties hold an observation string and a weather list.
 * Unknown keys are ignored at every level. Every listed property has a non-null Kotlin type, and
 * date and speed stay as raw strings rather than parsed times or numbers.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 風雨情報レスポンス
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PointWindJson @JsonCreator constructor(
    @JsonProperty("features") val features: List<Feature>
) {

    /**
     * One point in the response, holding its position (coordinates) and the data for that point
     * (properties).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Feature @JsonCreator constructor(
        @JsonProperty("coordinates") val coordinates: Coordinate,
        @JsonProperty("properties") val properties: Properties
    ) {

        /**
         * Both values are read as Doubles with no range check.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Coordinate @JsonCreator constructor(
            @JsonProperty("latitude") val latitude: Double,
            @JsonProperty("longitude") val longitude: Double
        )

        /**
         * The weather entries sit one level down, inside weatherList.weather, which mirrors the
         * nesting of the JSON.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Properties @JsonCreator constructor(
            @JsonProperty("observation") val observation: String,
            @JsonProperty("weatherList") val weatherList: WeatherList
        ) {

            /**
             * Exists only so that the nested JSON shape maps directly onto the weather list.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            data class WeatherList @JsonCreator constructor(
                @JsonProperty("weather") val weather: List<Weather>
            ) {

                /**
                 * directionAngle is the only numeric field here; directionExpression and overview
                 * are plain text.
                 */
                @JsonIgnoreProperties(ignoreUnknown = true)
                data class Weather @JsonCreator constructor(
                    @JsonProperty("type") val type: String,
                    @JsonProperty("date") val date: String,
                    @JsonProperty("speed") val speed: String,
                    @JsonProperty("directionAngle") val directionAngle: Double,
                    @JsonProperty("directionExpression") val directionExpression: String,
                    @JsonProperty("overview") val overview: String
                )
            }
        }
    }
}
