/*
 * Models the radar status JSON: a mode array whose entries carry a library range with an int list,
 * start and end strings for rain-snow and snow-depth, and a show flag for wind. Every property is
 * nullable, so a missing or null key decodes to null.
 */
package jp.co.weltalin.android.weather.data.radar.status

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * レーダー情報のステータス
 */
@JsonClass(generateAdapter = true)
data class RadarStatusResponse(
    @Json(name = "mode") val mode: List<Mode>?
) {
    @JsonClass(generateAdapter = true)
    data class Mode(
        @Json(name = "library") val library: Library?,
        @Json(name = "rainsnow") val rainSnow: ModeDuration?,
        @Json(name = "snowdepth") val snowDepth: ModeDuration?,
        @Json(name = "wind") val wind: ModeStatus?
    )

    @JsonClass(generateAdapter = true)
    data class Library(
        @Json(name = "min") val min: Int?,
        @Json(name = "max") val max: Int?,
        @Json(name = "list") val list: List<Int>?
    )

    @JsonClass(generateAdapter = true)
    data class ModeDuration(
        @Json(name = "start") val start: String?,
        @Json(name = "end") val end: String?
    )

    @JsonClass(generateAdapter = true)
    data class ModeStatus(
        @Json(name = "show") val show: Boolean?
    )
}
