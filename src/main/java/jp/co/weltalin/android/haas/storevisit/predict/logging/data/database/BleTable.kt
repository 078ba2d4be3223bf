/*
 * Room entity for a Bluetooth LE device seen during a history entry, keyed on historyId plus
 * address, so inserting the same address twice under one history conflicts on the primary key.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * One row per address per history entry; the rows go when their history entry is deleted.
 */
@Entity(
    tableName = JoinTable.Ble.tableName,
    primaryKeys = [JoinTable.Ble.HISTORY_ID, JoinTable.Ble.ADDRESS],
    foreignKeys = [ForeignKey(entity = HistoryTable::class, parentColumns = ["history_id"], childColumns = [JoinTable.Ble.HISTORY_ID], onDelete = ForeignKey.CASCADE)]
)
/**
 * historyId and timestamp have no defaults and must be supplied; name, address and adv default to
 * empty text and rssi to 0.
 */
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
