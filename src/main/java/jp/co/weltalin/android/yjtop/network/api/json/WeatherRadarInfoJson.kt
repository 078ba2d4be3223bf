/*
 * Maps a weather radar JSON response onto immutable data classes that Jackson builds through their
 * annotated constructors. The root holds optional result metadata and a list of features. Each
 * feature pairs a latitude and longitude point with properties: an area code, a rain summary and a
 * series of weather entries. Every class ignores unknown JSON keys, so extra server fields do not
 * break parsing. Only resultInfo, features and the summary's rainfall and rainstop blocks are
 * nullable, and a null reaching any non-null reference parameter, such as message, fails
 * construction.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * レーダーの天気情報 Json レスポンス.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class WeatherRadarInfoJson @JsonCreator constructor(
    @param:JsonProperty("resultInfo") val resultInfo: ResultInfo?,
    @param:JsonProperty("features") val features: List<Feature>?
) {

    /**
     * Result metadata for the whole response; the root may lack this block entirely because its
     * field is nullable.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class ResultInfo @JsonCreator constructor(
        @param:JsonProperty("count") val count: Int,
        @param:JsonProperty("latency") val latency: Double
    )

    /**
     * One located point of the response; both its coordinates and properties are required objects.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Feature @JsonCreator constructor(
        @param:JsonProperty("coordinates") val coordinates: Coordinates,
        @param:JsonProperty("properties") val properties: Properties
    ) {

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Coordinates @JsonCreator constructor(
            @param:JsonProperty("latitude") val latitude: Double,
            @param:JsonProperty("longitude") val longitude: Double
        )

        /**
         * Data for one point; weatherList maps to the Weathers wrapper, not directly to a list.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Properties @JsonCreator constructor(
            @param:JsonProperty("weatherAreaCode") val weatherAreaCode: Int,
            @param:JsonProperty("summary") val summary: Summary,
            @param:JsonProperty("weatherList") val weatherList: Weathers
        ) {

            /**
             * Rain outlook for the point; rainfall and rainstop may each be absent or null while
             * now and message are required.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            data class Summary @JsonCreator constructor(
                @param:JsonProperty("now") val now: Now,
                @param:JsonProperty("rainfall") val rainfall: Rainfall?,
                @param:JsonProperty("rainstop") val rainstop: Rainstop?,
                @param:JsonProperty("message") val message: String
            ) {

                /**
                 * Current state, where the rainfall flag tells whether it is raining at the given
                 * time.
                 */
                @JsonIgnoreProperties(ignoreUnknown = true)
                data class Now @JsonCreator constructor(
                    @param:JsonProperty("time") val time: String,
                    @param:JsonProperty("rainfall") val rainfall: Boolean
                )

                /**
                 * Upcoming rain details; strength is kept as the raw string from the response.
                 */
                @JsonIgnoreProperties(ignoreUnknown = true)
                data class Rainfall @JsonCreator constructor(
                    @param:JsonProperty("rainfall") val rainfall: Boolean,
                    @param:JsonProperty("time") val time: String,
                    @param:JsonProperty("timeLeft") val timeLeft: Int,
                    @param:JsonProperty("rain") val rain: Double,
                    @param:JsonProperty("rainsnow") val rainsnow: Int,
                    @param:JsonProperty("strength") val strength: String
                )

                /**
                 * Counterpart block for rain stopping, carrying no amount or strength.
                 */
                @JsonIgnoreProperties(ignoreUnknown = true)
                data class Rainstop @JsonCreator constructor(
                    @param:JsonProperty("rainstop") val rainstop: Boolean,
                    @param:JsonProperty("time") val time: String,
                    @param:JsonProperty("timeLeft") val timeLeft: Int,
                    @param:JsonProperty("rainsnow") val rainsnow: Int
                )
            }

            /**
             * Wrapper for the JSON object whose "weather" key holds the array, exposed in Kotlin
             * as weathers.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            data class Weathers @JsonCreator constructor(
                @param:JsonProperty("weather") val weathers: List<Weather>
            ) {

                /**
                 * One entry of the series; type and date stay raw strings and are not parsed here.
                 */
                @JsonIgnoreProperties(ignoreUnknown = true)
                data class Weather @JsonCreator constructor(
                    @param:JsonProperty("type") val type: String,
                    @param:JsonProperty("date") val date: String,
                    @param:JsonProperty("rain") val rain: Double,
                    @param:JsonProperty("rainsnow") val rainsnow: Int,
                    @param:JsonProperty("strength") val strength: String
                )
            }
        }
    }
}
