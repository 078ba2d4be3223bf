/*
 * Room row holding a text payload, its creation time and a nullable send time; the default id 0
 * lets Room assign the key.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "GpsTable")
internal data class GpsTable(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "data") val data: String,
    @ColumnInfo(name = "create_time") val createTime: Long,
    @ColumnInfo(name = "send_time") val sendTime: Long?
)
