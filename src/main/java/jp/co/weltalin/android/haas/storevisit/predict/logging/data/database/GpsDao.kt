package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The fix saved with each history row (at most one per historyId).
 */
@Dao
interface GpsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: GpsTable): Long

    @Delete
    suspend fun delete(item: GpsTable)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: Array<GpsTable>)

    @Query("DELETE FROM GpsTable")
    fun deleteAll()

    @Query("SELECT * FROM GpsTable WHERE historyId = :historyId")
    suspend fun find(historyId: Long): List<GpsTable>

    @Query("SELECT * FROM GpsTable ORDER BY timestamp DESC")
    suspend fun findAll(): List<GpsTable>

    @Query("SELECT * FROM GpsTable WHERE historyId = :historyId")
    fun findFromHistoryId(historyId: Long): List<GpsTable>

    @Query("SELECT * FROM GpsTable WHERE timestamp = (SELECT max(timestamp) FROM GpsTable)")
    fun findLatestAllObservable(): LiveData<List<GpsTable>>
}
