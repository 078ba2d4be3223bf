/*
 * Room data access for the agoop table. It reads the rows with the highest id first, inserts rows
 * with replacement on conflict, and deletes rows by entity, by timestamp, by key version or all at
 * once.
 */
package jp.co.weltalin.android.haas.agoop.data.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal interface AgoopDao {
    /**
     * Rows are returned in descending id order and capped at limit rows.
     */
    @Query("SELECT * FROM agoop ORDER BY id DESC LIMIT :limit")
    suspend fun findWithLimit(limit: Long): List<AgoopTable>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vararg data: AgoopTable)

    @Delete
    suspend fun delete(vararg data: AgoopTable)

    @Query("DELETE FROM agoop where timestamp < datetime('now', '-7 days')")
    suspend fun deleteOldTime()

    /**
     * SQLite SUBSTR is 1-based, so the comparison uses client_tag text from the 13th character
     * onward and compares it as a string with retainKeyVersion.
     */
    @Query("DELETE FROM agoop where SUBSTR(client_tag, 13) < :retainKeyVersion")
    suspend fun deleteOldKeyVersion(retainKeyVersion: String)

    @Query("DELETE FROM agoop")
    suspend fun deleteAll(): Int
}
