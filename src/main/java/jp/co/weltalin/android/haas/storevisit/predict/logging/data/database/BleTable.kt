package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * historyId is the only primary key, so each history entry holds at most one BLE row; a second row
 * with the same historyId conflicts.
 */
@Entity(tableName = JoinTable.Ble.tableName, primaryKeys = [JoinTable.Ble.HISTORY_ID])
data class BleTable(
    @ColumnInfo(name = JoinTable.Ble.HISTORY_ID)
    var historyId: Long,

    @ColumnInfo(name = JoinTable.Ble.NAME)
    var name: String = "",

    @ColumnInfo(name = JoinTable.Ble.ADDRESS)
    var address: String = "",

    @ColumnInfo(name = JoinTable.Ble.RSSI)
    var rssi: Int = 0,

    @ColumnInfo(name = JoinTable.Ble.ADV)
    var adv: String = "",

    @ColumnInfo(name = JoinTable.Ble.TIMESTAMP)
    var timestamp: Long,
)
