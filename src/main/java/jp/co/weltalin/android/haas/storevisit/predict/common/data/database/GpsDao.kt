package jp.co.weltalin.android.haas.storevisit.predict.common.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * Saved fixes and their polygon / area prediction states. A fix is "not predicted" for a kind while
 * it has no state row of that kind marked predicted (state 1).
 */
@Dao
internal interface GpsDao {

    /** Inserts the fix with a NOT_PREDICTED state row of each kind; returns its id. */
    @Insert
    suspend fun insert(gps: GpsTable): Long

    @Query("INSERT OR REPLACE INTO PredictStatePolygonTable (gps_id, state) VALUES (:gpsId, :state)")
    suspend fun updatePolygonState(gpsId: Int, state: Int)

    @Query("INSERT OR REPLACE INTO PredictStateAreaTable (gps_id, state) VALUES (:gpsId, :state)")
    suspend fun updateAreaState(gpsId: Int, state: Int)

    @Query("UPDATE PredictStatePolygonTable SET state = 1")
    suspend fun updateAllPolygonPredicted()

    @Query("UPDATE PredictStateAreaTable SET state = 1")
    suspend fun updateAllAreaPredicted()

    @Query("SELECT * FROM gps WHERE dbcreatetime >= :since AND dbcreatetime <= :until ORDER BY dbcreatetime DESC LIMIT 1")
    suspend fun getLatest(since: Long, until: Long): GpsTable?

    @Query("SELECT gps.* FROM gps LEFT JOIN PredictStatePolygonTable p ON p.gps_id = gps.id WHERE IFNULL(p.state, 0) = 0 ORDER BY gps.dbcreatetime ASC LIMIT :limit")
    suspend fun getNotPredictPolygon(limit: Int): List<GpsTable>

    @Query("SELECT gps.* FROM gps LEFT JOIN PredictStateAreaTable a ON a.gps_id = gps.id WHERE IFNULL(a.state, 0) = 0 ORDER BY gps.dbcreatetime ASC LIMIT :limit")
    suspend fun getNotPredictArea(limit: Int): List<GpsTable>

    /** Drops fixes created before [until]. */
    @Query("DELETE FROM gps WHERE createtime < :until")
    suspend fun deleteBefore(until: Long)

    /** Drops fixes created before [until] that both predictions are done with. */
    @Query("DELETE FROM gps WHERE createtime < :until AND id IN (SELECT gps_id FROM PredictStatePolygonTable WHERE state = 1) AND id IN (SELECT gps_id FROM PredictStateAreaTable WHERE state = 1)")
    suspend fun deletePredictedBefore(until: Long)

    @Query("DELETE FROM gps")
    suspend fun deleteAll()
}
