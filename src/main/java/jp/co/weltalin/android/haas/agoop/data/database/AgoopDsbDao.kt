/*
 * Room queries for agoop_dsb_table: batch insert, newest-first reads by id, and pruning by key
 * version, age, given rows or everything.
 */
package jp.co.weltalin.android.haas.agoop.data.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AgoopDsbDao {
    @Insert
    suspend fun insertAll(entity: Array<AgoopDsbTable>)

    @Query("DELETE FROM `agoop_dsb_table` WHERE `key_version` <> :retainKeyVersion")
    suspend fun deleteOldKeyVersion(retainKeyVersion: String)

    @Delete
    suspend fun delete(entity: Array<AgoopDsbTable>)

    /**
     * The cutoff is Unix seconds now minus 259200 (three days); at now 1000000, rows with time up
     * to 740800 are deleted.
     */
    @Query("DELETE FROM `agoop_dsb_table` WHERE `time` <= (strftime('%s','now') - (3600 * 24 * 3))")
    suspend fun deleteOldTime()

    @Query("SELECT * FROM `agoop_dsb_table` ORDER BY `id` DESC LIMIT :limit")
    suspend fun findWithLimit(limit: Long): List<AgoopDsbTable>

    @Query("DELETE FROM `agoop_dsb_table`")
    suspend fun deleteAll(): Int
}
