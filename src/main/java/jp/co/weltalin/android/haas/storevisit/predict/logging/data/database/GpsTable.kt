/*
 * Defines a Room table holding one GPS fix per history record, tied to that record.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.room.Entity
import androidx.room.ForeignKey
import jp.co.weltalin.android.haas.storevisit.common.model.AppState

/**
 * Using historyId as both primary and foreign key allows at most one fix per history row, and
 * cascade removes it when that row is deleted.
 */
@Entity(
    primaryKeys = ["historyId"],
    foreignKeys = [ForeignKey(entity = HistoryTable::class, parentColumns = ["history_id"], childColumns = ["historyId"], onDelete = ForeignKey.CASCADE)]
)
/**
 * Altitude, bearing, speed and the accuracies default to zero when the caller omits them.
 */
data class GpsTable(
    var historyId: Long,
    var lat: Double,
    var lng: Double,
    var altitude: Double = 0.0,
    var bearing: Float = 0.0f,
    var speed: Float = 0.0f,
    var accuracy: Float = 0.0f,
    var horizontalAccuracy: Float = 0.0f,
    var timestamp: Long,
    val appState: AppState
)
