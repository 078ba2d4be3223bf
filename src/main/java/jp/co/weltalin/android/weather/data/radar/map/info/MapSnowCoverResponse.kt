/*
 * Holds the observation and tileset strings of a snow cover map response, both required.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapSnowCoverResponse(
  @Json(name = "observation") val observation: String,
  @Json(name = "tileset") val tileset: String
)
