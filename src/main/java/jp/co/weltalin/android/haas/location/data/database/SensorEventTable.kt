package jp.co.weltalin.android.haas.location.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One sample of the device sensors (battery temperature, pressure) waiting to be sent.
 * An id of 0 lets Room assign the autoincrement key on insert.
 */
@Entity(tableName = SensorEventTable.TABLE_NAME)
data class SensorEventTable(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = COLUMN_ID)
    val id: Int = 0,

    @ColumnInfo(name = "batteryTemperature")
    val batteryTemperature: Int?,

    @ColumnInfo(name = "pressure")
    val pressure: Float?,

    @ColumnInfo(name = COLUMN_TIMESTAMP)
    val timestamp: Long,

    @ColumnInfo(name = "playServiceVer")
    val playServiceVer: String?,

    @ColumnInfo(name = COLUMN_STATUS)
    val status: Int = SensorEventSendStatus.NOT_SENT.value,
) {
    enum class SensorEventSendStatus(val value: Int) {
        NOT_SENT(0),
        SEND_COMPLETE(1),
    }

    companion object {
        const val TABLE_NAME = "SensorEventTable"
        const val COLUMN_ID = "id"
        const val COLUMN_TIMESTAMP = "timestamp"
        const val COLUMN_STATUS = "status"
    }
}
