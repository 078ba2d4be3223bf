/*
 * Room row holding one optional pressure, accelerometer and magnetic snapshot for a history
 * record, with its own timestamp.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Since historyId alone is the key, each history has at most one sensor row, which is deleted or
 * renumbered along with its HistoryTable parent.
 */
@Entity(
    primaryKeys = ["historyId"],
    tableName = "tb_sensor",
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
data class SensorTable(
    var historyId: Long,
    var pressure: Float?,
    var accelerometerX: Float? = null,
    var accelerometerY: Float? = null,
    var accelerometerZ: Float? = null,
    var magneticX: Float? = null,
    var magneticY: Float? = null,
    var magneticZ: Float? = null,
    var timestamp: Long,
)
