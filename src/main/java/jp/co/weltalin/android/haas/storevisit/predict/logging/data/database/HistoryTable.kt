/*
 * Room entity for the parent history row. send_time stays null until the row is sent, which the
 * unsent queries depend on.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "history")
data class HistoryTable(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "history_id")
    var historyId: Long,
    var uuid: String,
    @ColumnInfo(name = "timeline_id")
    var timelineId: Long? = null,
    @ColumnInfo(name = "create_time")
    var createTime: Long,
    @ColumnInfo(name = "send_time")
    var sendTime: Long? = null,
)
