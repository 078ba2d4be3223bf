/*
 * Room entity for the older HaasGpsTable, kept only as a deprecated type. SdkDatabase no longer
 * lists it, and MIGRATION_3_TO_4 drops its table.
 */
package jp.co.weltalin.android.haas.location.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Deprecated(
    message = "SecuredHaasGpsTableに移行しました",
    replaceWith = ReplaceWith("SecureHaasGpsDao")
)
@Entity(
    tableName = "HaasGpsTable",
    indices = [
        Index(value = ["time"])
    ]
)
/**
 * An id of 0 lets Room assign the generated key on insert.
 */
data class HaasGpsTable(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,
    @ColumnInfo(name = "g")
    val data: String,
    @ColumnInfo(name = "time")
    val time: Long,
    @ColumnInfo(name = "keyVersion")
    val keyVersion: String,
)
