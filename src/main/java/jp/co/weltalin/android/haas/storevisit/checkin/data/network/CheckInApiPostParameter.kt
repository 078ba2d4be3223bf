/*
 * Describes a nested JSON object for Moshi, with each property read or written under the key in
 * its @Json annotation instead of its Kotlin name. The top level holds identifiers, a timestamp
 * and a cassette string plus Device, Option and Sensor objects; Sensor nests one GPS object and an
 * array of Wifi entries.
 */
package jp.co.weltalin.android.haas.storevisit.checkin.data.network

import com.squareup.moshi.Json

data class CheckInApiPostParameter(
    @Json(name = "UUID")
    val uuid: String,
    @Json(name = "GID")
    val gid: String,
    @Json(name = "Device")
    val device: Device,
    @Json(name = "Option")
    val option: Option,
    @Json(name = "TS")
    val timestamp: Long,
    @Json(name = "Sensor")
    val sensor: Sensor,
    @Json(name = "Cassette")
    val cassette: String
) {

    data class Device(
        @Json(name = "Name")
        val name: String,
        @Json(name = "Version")
        val version: Int
    )

    data class Option(
        @Json(name = "Floor")
        val floor: Int,
        @Json(name = "Position")
        val position: Int
    )

    data class Sensor(
        @Json(name = "GPS")
        val gps: GPS,
        @Json(name = "Pressure")
        val pressure: Float,
        @Json(name = "Wifi")
        val wifi: List<Wifi>
    ) {

        /**
         * The longitude property is named lng in Kotlin but uses the JSON key Lon.
         */
        data class GPS(
            @Json(name = "Lat")
            val lat: Double,
            @Json(name = "Lon")
            val lng: Double,
            @Json(name = "Accuracy")
            val accuracy: Float,
            @Json(name = "Altitude")
            val altitude: Double
        )

        /**
         * Each instance becomes one element of the Wifi array.
         */
        data class Wifi(
            @Json(name = "SSID")
            val ssid: String,
            @Json(name = "BSSID")
            val bssid: String,
            @Json(name = "RSSI")
            val rssi: Int,
            @Json(name = "Frequency")
            val frequency: Int
        )
    }
}
