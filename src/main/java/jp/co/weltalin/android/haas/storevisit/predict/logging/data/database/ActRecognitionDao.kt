/*
 * Room data-access interface for the activity-recognition table; reads return rows newest first by
 * timestamp, and deletes prune by age.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ActRecognitionDao {

    @Insert
    fun insert(entity: ActRecognitionTable): Long

    @Update
    fun update(entity: ActRecognitionTable): Long

    /**
     * Returns rows stamped at or after time, newest first, capped at limit; e.g. time 1000 and
     * limit 2 over rows 900, 1000, 1500 and 2000 gives 2000, then 1500.
     */
    @Query("SELECT * FROM ${JoinTable.ActRecognition.tableName} WHERE (:time <= ${JoinTable.ActRecognition.TIMESTAMP}) ORDER BY ${JoinTable.ActRecognition.TIMESTAMP} DESC LIMIT :limit")
    suspend fun find(time: Long, limit: Int): List<ActRecognitionTable>

    @Query("SELECT * FROM ${JoinTable.ActRecognition.tableName} ORDER BY ${JoinTable.ActRecognition.TIMESTAMP} DESC")
    suspend fun findAll(): List<ActRecognitionTable>

    /**
     * Removes only rows strictly older than time, so a row stamped exactly time stays; returns the
     * count removed.
     */
    @Query("DELETE FROM ${JoinTable.ActRecognition.tableName} WHERE (${JoinTable.ActRecognition.TIMESTAMP} < :time)")
    fun delete(time: Long): Int

    @Query("DELETE FROM ${JoinTable.ActRecognition.tableName}")
    fun deleteAll()
}
