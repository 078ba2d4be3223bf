/*
 * Room entity for one stored GPS record. Its columns must match the table that MIGRATION_2_TO_3
 * creates, including the time index that deleteExpiredCache orders by.
 */
package jp.co.weltalin.android.haas.location.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "SecuredHaasGpsTable",
    indices = [
        Index(value = ["time"])
    ]
)
/**
 * An id of 0 marks an unsaved row, and Room assigns the AUTOINCREMENT value on insert.
 */
data class SecuredHaasGpsTable(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Int = 0,

    @ColumnInfo(name = "g")
    val g: String,

    @ColumnInfo(name = "acc")
    val acc: Float,

    @ColumnInfo(name = "ts")
    val ts: Long,

    @ColumnInfo(name = "time")
    val time: Long,

    @ColumnInfo(name = "keyVersion")
    val keyVersion: String,
)
