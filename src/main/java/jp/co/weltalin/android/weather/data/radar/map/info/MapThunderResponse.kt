/*
 * Holds a thunder map response: an observation string and a list of Data entries, each with time,
 * tileset and layer strings. The JSON key "tileset" fills the property tileSet.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapThunderResponse(
  @Json(name = "observation") val observation: String,
  @Json(name = "dataList") val dataList: List<Data>
) {

  @JsonClass(generateAdapter = true)
  data class Data(
    @Json(name = "time") val time: String,
    @Json(name = "tileset") val tileSet: String,
    @Json(name = "layer") val layer: String
  )
}
