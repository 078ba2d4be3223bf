/*
 * Holds the parsed radar notice payload: a top-level object with an optional list of notices, each
 * carrying a required message plus an optional url, numeric library bounds and an app id list.
 */
package jp.co.weltalin.android.weather.data.radar.notice

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadarNoticeResponse(
    @Json(name = "notice")
    val notice: List<Notice>?
) {
    /**
     * Only message is non-null; the other fields stay null when they are absent from the JSON.
     */
    @JsonClass(generateAdapter = true)
    data class Notice(
        @Json(name = "message")
        val message: String,
        @Json(name = "url")
        val url: String?,
        @Json(name = "library")
        val library: Library?,
        @Json(name = "app")
        val app: App?
    )

    @JsonClass(generateAdapter = true)
    data class Library(
        @Json(name = "max")
        val max: Int?,
        @Json(name = "min")
        val min: Int?,
        @Json(name = "list")
        val list: List<Int>?
    )

    @JsonClass(generateAdapter = true)
    data class App(
        @Json(name = "ids")
        val ids: List<String>?
    )
}
