package jp.co.weltalin.android.haas.agoop.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Deprecated(message = "AgoopDsbTableに移行しました", replaceWith = ReplaceWith("AgoopDsbDao"))
@Entity(
    tableName = "agoop_table",
)
/**
 * This table has sigType in place of dataset, sdkVersion and serviceKey.
 */
data class AgoopTable(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    @ColumnInfo(name = "sig_type")
    val sigType: String,
    val encoded: String,
    val data: String,
    val time: Long,
    @ColumnInfo(name = "key_version")
    val keyVersion: String,
)
