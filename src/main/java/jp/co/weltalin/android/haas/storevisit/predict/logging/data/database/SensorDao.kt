/*
 * Room access to the tb_sensor table, whose rows link to a history row through historyId.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SensorDao {
    /**
     * An insert whose primary key already exists replaces the stored row, and the call returns
     * that row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: SensorTable): Long

    /**
     * Deletes the row whose primary key matches the entity.
     */
    @Delete
    fun delete(entity: SensorTable)

    @Query("SELECT * FROM tb_sensor WHERE historyId = :historyId")
    suspend fun find(historyId: Long): SensorTable

    /**
     * Emits the row with the newest timestamp and re-emits when the sensor table changes.
     */
    @Query("SELECT * FROM tb_sensor ORDER BY timestamp DESC LIMIT 1")
    fun findLatestObservable(): LiveData<SensorTable>

    @Query("SELECT * FROM tb_sensor")
    fun findAll(): List<SensorTable>

    @Query("DELETE FROM tb_sensor")
    fun deleteAll()
}
