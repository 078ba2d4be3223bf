package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * @property tileSet タイルセットURI
 * @property typhoonFlag 台風発生の有無
 */
@JsonClass(generateAdapter = true)
data class MapTyphoonResponse(
    @Json(name = "typhoonFlag") val typhoonFlag: Int,
    @Json(name = "observation") val observation: String,
    @Json(name = "tileSet") val tileSet: String,
    @Json(name = "entireBoundingBox5Days") val entireBoundingBox5Days: String,
)
