/*
 * Room entity for the gps table. Each row holds one location record as text, with its creation,
 * measurement and optional send times, the LocationSource it came from and the AppState at
 * capture.
 */
package jp.co.weltalin.android.haas.storevisit.predict.common.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import jp.co.weltalin.android.haas.storevisit.common.model.AppState
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.LocationSource

/**
 * measurementTime is stored in the dbcreatetime column, not in createtime. The default id of 0,
 * with autoGenerate, lets Room assign the key on insert.
 */
@Entity(tableName = "gps")
internal data class GpsTable(
  @PrimaryKey(autoGenerate = true) val id: Int = 0,
  @ColumnInfo(name = "data", typeAffinity = ColumnInfo.TEXT) val data: String,
  @ColumnInfo(name = "createtime", typeAffinity = ColumnInfo.INTEGER) val createTime: Long,
  @ColumnInfo(name = "dbcreatetime", typeAffinity = ColumnInfo.INTEGER) val measurementTime: Long,
  @ColumnInfo(name = "sendtime", typeAffinity = ColumnInfo.INTEGER) val sendTime: Long?,
  @ColumnInfo(name = "source", typeAffinity = ColumnInfo.TEXT) val source: LocationSource,
  @ColumnInfo(name = "app_state", typeAffinity = ColumnInfo.TEXT) val appState: AppState
)
