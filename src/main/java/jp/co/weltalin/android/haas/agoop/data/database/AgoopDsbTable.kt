package jp.co.weltalin.android.haas.agoop.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "agoop_dsb_table",
)
/**
 * time is compared with SQLite epoch seconds in deleteOldTime, so it must hold seconds, not
 * milliseconds.
 */
data class AgoopDsbTable(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val dataset: String,
    @ColumnInfo(name = "sdk_version")
    val sdkVersion: String,
    val encoded: String,
    val data: String,
    @ColumnInfo(name = "service_key")
    val serviceKey: String,
    val time: Long,
    @ColumnInfo(name = "key_version")
    val keyVersion: String,
)
