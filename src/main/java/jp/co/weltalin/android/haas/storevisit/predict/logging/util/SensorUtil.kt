/*
 * Converts location and sensor data between platform types, local database rows, the Point model
 * and the tracking entity. Rows are built from Location, ScanResult and sensor readings under a
 * history id. They are grouped as LocalPointData, mapped to a Point by toPoint, and then mapped to
 * a TrackingDataEntity.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.util

import android.location.Location
import android.net.wifi.ScanResult
import android.os.Build
import jp.co.weltalin.android.haas.storevisit.common.model.AppState
import jp.co.weltalin.android.haas.storevisit.common.model.SerializeSensorData
import jp.co.weltalin.android.haas.storevisit.common.model.unixTime
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.database.GpsTable
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.database.SensorTable
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.database.WifiTable
import jp.co.weltalin.android.haas.storevisit.predict.logging.model.LocalPointData
import jp.co.weltalin.storevisit.encipher.entity.DeviceEntity
import jp.co.weltalin.storevisit.encipher.entity.GpsEntity
import jp.co.weltalin.storevisit.encipher.entity.SensorEntity
import jp.co.weltalin.storevisit.encipher.entity.TrackingDataEntity
import jp.co.weltalin.storevisit.encipher.entity.WifiEntity
import jp.co.weltalin.storevisit.moment.common.entity.Ble
import jp.co.weltalin.storevisit.moment.common.entity.Gps
import jp.co.weltalin.storevisit.moment.common.entity.Point
import jp.co.weltalin.storevisit.moment.common.entity.Wifi

fun Point.toTrackingDataEntity(option: Map<String, String>): TrackingDataEntity {
    return TrackingDataEntity(
        uuid = uuid,
        ts = time / 1000,
        device = DeviceEntity(
            name = Build.MODEL ?: "",
            version = Build.VERSION.SDK_INT
        ),
        sdkver = "2.1.1",
        option = option,
        sensor = SensorEntity(
            wifi = wifi.map {
                WifiEntity(
                    bssid = it.bssid,
                    ssid = it.ssid,
                    frequency = it.frequency,
                    rssi = it.rssi
                )
            },
            pressure = pressure,
            gps = gps?.let {
                GpsEntity(
                    lat = it.lat,
                    lon = it.lon,
                    accuracy = it.accuracy.toDouble(),
                    altitude = it.altitude
                )
            },
            // activity codes that are not numeric fall back to 4
            activity = activity.toIntOrNull() ?: 4
        )
    )
}

fun LocalPointData.toPoint(): Point = Point(
    time = history.createTime,
    uuid = history.uuid,
    pressure = sensor.firstOrNull()?.pressure?.toDouble() ?: 0.0,
    gps = gps.firstOrNull()?.let {
        Gps(lat = it.lat, lon = it.lng, accuracy = it.accuracy, altitude = it.altitude)
    },
    wifi = wifi.map { Wifi(ssid = it.ssid, bssid = it.bssid, rssi = it.rssi, frequency = it.frequency) },
    activity = "",
    ble = emptyList<Ble>()
)

fun Location.toGpsTable(historyId: Long, appState: AppState?): GpsTable = GpsTable(
    historyId = historyId,
    lat = Math.rint(latitude * 1000.0) / 1000.0,
    lng = Math.rint(longitude * 1000.0) / 1000.0,
    altitude = altitude,
    bearing = bearing,
    speed = speed,
    accuracy = accuracy,
    horizontalAccuracy = accuracy,
    timestamp = time,
    appState = appState ?: AppState.UNKNOWN
)

fun SerializeSensorData.toSensorTable(historyId: Long): SensorTable = SensorTable(
    historyId = historyId,
    pressure = press,
    accelerometerX = accelerometer.x,
    accelerometerY = accelerometer.y,
    accelerometerZ = accelerometer.z,
    magneticX = magnetic.x,
    magneticY = magnetic.y,
    magneticZ = magnetic.z,
    timestamp = System.currentTimeMillis()
)

fun ScanResult.toWifiTable(historyId: Long): WifiTable = WifiTable(
    historyId = historyId,
    ssid = SSID,
    bssid = BSSID,
    rssi = level,
    frequency = frequency,
    timestamp = this.unixTime
)
