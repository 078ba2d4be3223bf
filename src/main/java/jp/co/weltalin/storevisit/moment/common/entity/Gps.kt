package jp.co.weltalin.storevisit.moment.common.entity

import com.fasterxml.jackson.annotation.JsonProperty
import com.squareup.moshi.Json

/** Location of a point; accuracy in metres (smaller is better). */
data class Gps(
    @JsonProperty("Lat")
    @Json(name = "Lat")
    val lat: Double,
    @JsonProperty("Lon")
    @Json(name = "Lon")
    val lon: Double,
    @JsonProperty("Accuracy")
    @Json(name = "Accuracy")
    val accuracy: Float,
    @JsonProperty("Altitude")
    @Json(name = "Altitude")
    val altitude: Double
)
