/*
 * Groups one history record with the Wi-Fi, GPS and sensor rows stored under it. toPoint in
 * SensorUtil turns this into a Point and reads only the first GPS and sensor entries.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.model

import jp.co.weltalin.android.haas.storevisit.predict.logging.data.database.GpsTable
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.database.HistoryTable
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.database.SensorTable
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.database.WifiTable

data class LocalPointData(
    val history: HistoryTable,
    val wifi: List<WifiTable>,
    val gps: List<GpsTable>,
    val sensor: List<SensorTable>
)
