/*
 * Room data access for SecuredHaasGpsTable: inserting rows, reading or deleting them all, deleting
 * by id, and trimming the oldest rows by time.
 */
package jp.co.weltalin.android.haas.location.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface SecureHaasGpsDao {
    @Insert
    suspend fun insertAll(vararg entity: SecuredHaasGpsTable)

    @Query("DELETE FROM SecuredHaasGpsTable")
    suspend fun deleteAll(): Int

    @Query("SELECT * FROM SecuredHaasGpsTable")
    suspend fun find(): List<SecuredHaasGpsTable>

    @Query(
        "DELETE FROM SecuredHaasGpsTable " +
            "WHERE id IN (:idList)"
    )
    /**
     * Ids are Int to match the entity's primary key. An empty list deletes nothing. Returns the
     * count removed.
     */
    suspend fun deleteById(idList: List<Int>): Int

    /**
     * Deletes only when the row count is at least expire, then removes every row whose time is
     * among the expire smallest times. Example: with 5 rows and expire 3, the 3 oldest go, or more
     * if times tie. With 2 rows, nothing is deleted.
     */
    @Query(
        "DELETE FROM SecuredHaasGpsTable " +
            "WHERE (SELECT count(*) FROM SecuredHaasGpsTable) >= :expire " +
            "AND time IN " +
            "(SELECT time FROM SecuredHaasGpsTable ORDER BY time ASC LIMIT :expire)"
    )
    suspend fun deleteExpiredCache(expire: Int): Int
}
