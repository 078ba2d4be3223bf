package jp.co.weltalin.android.haas.storevisit.logging.util

import android.bluetooth.le.ScanResult
import android.location.Location
import android.os.Build

import jp.co.weltalin.android.haas.storevisit.common.model.SerializeSensorData
import jp.co.weltalin.android.haas.storevisit.common.model.adv
import jp.co.weltalin.android.haas.storevisit.common.model.unixTime
import jp.co.weltalin.android.haas.storevisit.logging.data.database.BleTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.GpsTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.SensorTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.WifiTable
import jp.co.weltalin.android.haas.storevisit.logging.model.LocalPointData
import jp.co.weltalin.storevisit.encipher.entity.BleEntity
import jp.co.weltalin.storevisit.encipher.entity.DeviceEntity
import jp.co.weltalin.storevisit.encipher.entity.GpsEntity
import jp.co.weltalin.storevisit.encipher.entity.SensorEntity
import jp.co.weltalin.storevisit.encipher.entity.TrackingDataEntity
import jp.co.weltalin.storevisit.encipher.entity.WifiEntity
import jp.co.weltalin.storevisit.moment.common.entity.Ble
import jp.co.weltalin.storevisit.moment.common.entity.Gps
import jp.co.weltalin.storevisit.moment.common.entity.Point
import jp.co.weltalin.storevisit.moment.common.entity.Wifi

import kotlin.math.round

/**
 * A device with no name or address is stored with empty strings rather than null.
 */
internal fun toBleTable(data: ScanResult, id: Long): BleTable {
    return BleTable(
        id,
        data.device?.name ?: "",
        data.device?.address ?: "",
        data.rssi,
        data.adv,
        data.unixTime
    )
}

/**
 * Latitude and longitude are kept to three decimals, e.g. 35.68149 becomes 35.681; altitude,
 * bearing and speed are stored unrounded.
 */
internal fun toGpsTable(data: Location, id: Long): GpsTable {
    return GpsTable(
        id,
        round(data.latitude * 1000) / 1000, // 小数点以下3桁に丸める(10^3,10^-3に相当)
        round(data.longitude * 1000) / 1000, // 小数点以下3桁に丸める(10^3,10^-3に相当)
        data.altitude,
        data.bearing,
        data.speed,
        data.accuracy,
        data.accuracy,
        data.time
    )
}

internal fun toWifiTable(data: android.net.wifi.ScanResult, id: Long): WifiTable {
    return WifiTable(
        id,
        data.SSID,
        data.BSSID,
        data.level,
        data.frequency,
        data.unixTime
    )
}

/**
 * Unlike the other converters, the timestamp is the time of conversion, not of the reading.
 */
internal fun toSensorTable(data: SerializeSensorData, id: Long): SensorTable {
    return SensorTable(
        id,
        data.press,
        data.accelerometer.x,
        data.accelerometer.y,
        data.accelerometer.z,
        data.magnetic.x,
        data.magnetic.y,
        data.magnetic.z,
        System.currentTimeMillis()
    )
}

/**
 * Time is divided by 1000, device fields describe the device running this code, and an activity
 * that is not an integer, such as the empty string toPoint sets, becomes 4.
 */
internal fun Point.toTrackingDataEntity(option: Map<String, String>) = TrackingDataEntity(
    uuid = uuid,
    time = time / 1000,
    device = DeviceEntity(
        model = Build.MODEL,
        sdk = Build.VERSION.SDK_INT
    ),
    version = "1.11.2",
    option = option,
    sensor = SensorEntity(
        wifi = wifi.map { wifi ->
            WifiEntity(
                bssid = wifi.bssid,
                ssid = wifi.ssid,
                freq = wifi.frequency,
                rssi = wifi.rssi
            )
        },
        ble = ble.map { ble ->
            BleEntity(
                address = ble.address,
                name = ble.name,
                rssi = ble.rssi,
                adv = ble.adv
            )
        },
        pressure = pressure,
        gps = gps?.let { gps ->
            GpsEntity(
                lat = gps.lat,
                lon = gps.lon,
                accuracy = gps.accuracy,
                altitude = gps.altitude
            )
        },
        activity = activity.toIntOrNull() ?: 4
    )
)

/**
 * Only the first sensor and gps rows are used, so extra rows are dropped; with none, pressure is
 * 0.0 and gps is null.
 */
internal fun LocalPointData.toPoint(): Point {
    return Point(
        uuid = history.uuid,
        time = history.createTime,
        activity = "",
        pressure = sensor.firstOrNull()?.pressure?.toDouble() ?: 0.0,
        gps = gps.firstOrNull()?.let { gps ->
            Gps(
                lat = gps.lat,
                lon = gps.lng,
                accuracy = gps.accuracy,
                altitude = gps.altitude
            )
        },
        wifi = wifi.map { wifi ->
            Wifi(
                ssid = wifi.ssid,
                bssid = wifi.bssid,
                rssi = wifi.rssi,
                frequency = wifi.frequency
            )
        },
        ble = ble.map { ble ->
            Ble(
                name = ble.name,
                address = ble.address,
                rssi = ble.rssi,
                adv = ble.adv
            )
        }
    )
}
