/*
 * Room queries over tb_wifi access-point rows: blocking or suspend reads by history id or
 * timestamp, LiveData reads that re-emit on table changes, and replacing inserts.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WifiDao {

    @Query(
        "SELECT * FROM tb_wifi"
    )
    fun findAll(): List<WifiTable>

    @Query(
        "SELECT * FROM tb_wifi where historyId in (:historyId)"
    )
    /**
     * With one value, the IN clause acts as plain equality.
     */
    suspend fun find(historyId: Long): List<WifiTable>

    @Query(
        "SELECT * FROM tb_wifi where historyId >= :historyId"
    )
    /**
     * Inclusive: passing 5 returns rows for histories 5, 6, 7 and so on.
     */
    suspend fun findFromHistoryId(historyId: Long): List<WifiTable>

    @Query(
        "SELECT * FROM tb_wifi where historyId in (:historyIds)"
    )
    fun find(historyIds: List<Long>): LiveData<List<WifiTable>>

    @Query(
        "SELECT * FROM tb_wifi where timestamp >= :time"
    )
    fun find2(time: Long): LiveData<List<WifiTable>>

    @Query(
        "SELECT * FROM tb_wifi where historyId in (select max(historyId) from tb_wifi)"
    )
    /**
     * Returns every access point of the highest historyId, meaning the newest scan; an empty table
     * gives an empty list.
     */
    fun findLatestAll(): List<WifiTable>

    @Query(
        "SELECT * FROM tb_wifi where historyId in (select max(historyId) from tb_wifi)"
    )
    fun findLatestAllObservable(): LiveData<List<WifiTable>>

    @Query(
        "SELECT MAX(timestamp) FROM tb_wifi"
    )
    /**
     * Emits null while the table is empty, since MAX over no rows is NULL.
     */
    fun findLatestTimestampObservable(): LiveData<Long?>

    @Query(
        "DELETE FROM tb_wifi"
    )
    fun deleteAll()

    /**
     * A row with an existing historyId and bssid pair overwrites the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: WifiTable): Long

    @Delete()
    fun delete(entity: WifiTable)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entity: Array<WifiTable>)
}
