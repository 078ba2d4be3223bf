/*
 * Room row for one Wi-Fi access point seen in a history's scan; rssi and frequency default to 0.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * The two-column key allows many access points per history but only one row per BSSID; cascade
 * rules follow the HistoryTable parent.
 */
@Entity(
    primaryKeys = ["historyId", "bssid"],
    tableName = "tb_wifi",
    foreignKeys = [
        ForeignKey(
            entity = HistoryTable::class,
            parentColumns = ["history_id"],
            childColumns = ["historyId"],
            onUpdate = ForeignKey.CASCADE,
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class WifiTable(
    var historyId: Long,
    var ssid: String,
    var bssid: String,
    var rssi: Int = 0,
    var frequency: Int = 0,
    var timestamp: Long,
)
