/*
 * Bundles one sample of Wi-Fi scans, a location result and sensor readings with its creation time;
 * any of the three sources may be null.
 */
package jp.co.weltalin.android.haas.storevisit.common.model

import android.net.wifi.ScanResult

import com.google.android.gms.location.LocationResult

data class PointData(
    val wifi: List<ScanResult>?,
    val gps: LocationResult?,
    val sensorData: SerializeSensorData?,
    val createTime: Long
)
