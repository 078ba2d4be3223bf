package jp.co.weltalin.storevisit.moment.common.entity

import com.fasterxml.jackson.annotation.JsonProperty
import com.squareup.moshi.Json

/* Measurement のデータのため、moshi のアノテーションは削除しない */
data class Point(
    @JsonProperty("UUID")
    @Json(name = "UUID")
    override val uuid: String,
    @JsonProperty("Time")
    @Json(name = "Time")
    override val time: Long,
    @JsonProperty("Activity")
    @Json(name = "Activity")
    override val activity: String,
    @JsonProperty("Pressure")
    @Json(name = "Pressure")
    override val pressure: Double,
    @JsonProperty("Gps")
    @Json(name = "Gps")
    override var gps: Gps?,
    @JsonProperty("Wifi")
    @Json(name = "Wifi")
    override var wifi: List<Wifi>,
    @JsonProperty("Ble")
    @Json(name = "Ble")
    override val ble: List<Ble>
): PointInterface
