package jp.co.weltalin.storevisit.moment.common.entity

import com.fasterxml.jackson.annotation.JsonProperty
import com.squareup.moshi.Json

/** A Bluetooth LE advertisement seen at a point. */
data class Ble(
    @JsonProperty("Name")
    @Json(name = "Name")
    val name: String,
    @JsonProperty("Address")
    @Json(name = "Address")
    val address: String,
    @JsonProperty("RSSI")
    @Json(name = "RSSI")
    val rssi: Int,
    @JsonProperty("Adv")
    @Json(name = "Adv")
    val adv: String
)
