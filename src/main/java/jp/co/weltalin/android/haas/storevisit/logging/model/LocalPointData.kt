package jp.co.weltalin.android.haas.storevisit.logging.model

import jp.co.weltalin.android.haas.storevisit.logging.data.database.BleTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.GpsTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.HistoryTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.SensorTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.WifiTable

/**
 * One history row with its readings; toPoint reads only the first sensor and gps rows, but every
 * wifi and ble row.
 */
internal data class LocalPointData(
    val history: HistoryTable,
    val wifi: List<WifiTable>,
    val ble: List<BleTable>,
    val gps: List<GpsTable>,
    val sensor: List<SensorTable>
)
