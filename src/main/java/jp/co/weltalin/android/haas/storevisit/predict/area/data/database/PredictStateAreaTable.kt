package jp.co.weltalin.android.haas.storevisit.predict.area.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import jp.co.weltalin.android.haas.storevisit.predict.common.data.PredictState

/**
 * Area prediction state of one GPS record (the area counterpart of PredictStatePolygonTable).
 */
@Entity
internal data class PredictStateAreaTable(
    @PrimaryKey @ColumnInfo(name = "gps_id") val gpsId: Int,
    @ColumnInfo(name = "state") val state: PredictState = PredictState.NOT_PREDICTED
)
