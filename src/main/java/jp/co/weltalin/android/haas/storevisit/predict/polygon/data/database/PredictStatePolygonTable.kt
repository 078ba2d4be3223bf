/*
 * Room entity that stores one prediction state per predicted GPS record, keyed by that record's
 * ID, with NOT_PREDICTED as the default state.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import jp.co.weltalin.android.haas.storevisit.predict.common.data.PredictState

@Entity
internal data class PredictStatePolygonTable(
    /* 予測したgpsレコードのID */
    @PrimaryKey @ColumnInfo(name = "gps_id") val gpsId: Int,
    /* 予測ステータス */
    @ColumnInfo(name = "state") val state: PredictState = PredictState.NOT_PREDICTED
)
