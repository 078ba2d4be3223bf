/*
 * Maps a wind data JSON response onto a list of features, each describing a latitude/longitude box
 * with its grid spacing, point counts, vector value range and a list of date strings, with unknown
 * keys ignored at both levels.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class WindInfoJson @JsonCreator constructor(
    @JsonProperty("features") val features: List<WindInfoJson.Feature>
) {
    /**
     * All properties are non-null Kotlin types, so a String or List value that is missing or null
     * cannot be passed into the constructor and the feature is not built.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Feature @JsonCreator constructor(
        @JsonProperty("observation") val observation: String,
        @JsonProperty("baseDate") val baseDate: String,
        @JsonProperty("model") val model: String,
        @JsonProperty("minLat") val minLat: Double,
        @JsonProperty("maxLat") val maxLat: Double,
        @JsonProperty("minLon") val minLon: Double,
        @JsonProperty("maxLon") val maxLon: Double,
        @JsonProperty("latDiff") val latDiff: Double,
        @JsonProperty("lonDiff") val lonDiff: Double,
        @JsonProperty("latPoints") val latPoints: Int,
        @JsonProperty("lonPoints") val lonPoints: Int,
        @JsonProperty("minVectorValue") val minVectorValue: Float,
        @JsonProperty("maxVectorValue") val maxVectorValue: Float,
        @JsonProperty("dateList") val dateList: List<String>
    )
}
