package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SensorDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: SensorTable): Long

    /**
     * Non-suspend calls such as this block, and Room rejects them on the main thread by default.
     */
    @Delete
    fun delete(entity: SensorTable)

    @Query("SELECT * FROM sensor WHERE history_id = :historyId")
    suspend fun find(historyId: Long): SensorTable

    /**
     * Emits the row with the highest sensor_id and re-emits when the sensor table changes.
     */
    @Query("SELECT * FROM sensor ORDER BY sensor_id DESC LIMIT 1")
    fun findLatestObservable(): LiveData<SensorTable>

    @Query("SELECT * FROM sensor")
    fun findAll(): List<SensorTable>

    @Query("DELETE FROM sensor")
    fun deleteAll()
}
