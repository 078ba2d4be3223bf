/*
 * Room queries over the sensor event table, with SQL built from SensorEventTable's name and column
 * constants so it follows any rename there. Rows carry an integer status. Callers select, delete
 * or rewrite rows by status, fetch the oldest rows of one status in timestamp order, and remove
 * rows older than a given timestamp.
 */
package jp.co.weltalin.android.haas.location.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * センサーイベントテーブル
 *
 * センサーイベントの取得・一括挿入・削除に関する処理を行う
 */
@Dao
interface SensorEventDao {

    @Query("SELECT * FROM ${SensorEventTable.TABLE_NAME}")
    suspend fun getAll(): List<SensorEventTable>

    @Query("SELECT * FROM ${SensorEventTable.TABLE_NAME}"
            + " WHERE ${SensorEventTable.COLUMN_STATUS} = :status")
    suspend fun getByStatus(status: Int): List<SensorEventTable>

    @Insert
    suspend fun insertAll(vararg entities: SensorEventTable)

    @Query("SELECT * FROM ${SensorEventTable.TABLE_NAME}"
            + " WHERE ${SensorEventTable.COLUMN_STATUS} = :status"
            + " ORDER BY ${SensorEventTable.COLUMN_TIMESTAMP} ASC"
            + " LIMIT :num")
    /**
     * Returns at most num rows of the given status, oldest timestamp first. In SQLite a negative
     * LIMIT means no limit.
     */
    suspend fun getAsc(status: Int, num: Int): List<SensorEventTable>

    @Query("DELETE FROM ${SensorEventTable.TABLE_NAME}"
            + " WHERE ${SensorEventTable.COLUMN_STATUS} = :status")
    suspend fun deleteByStatus(status: Int)

    @Query("DELETE FROM ${SensorEventTable.TABLE_NAME}")
    suspend fun deleteAll()

    @Query("DELETE FROM ${SensorEventTable.TABLE_NAME}"
            + " WHERE ${SensorEventTable.COLUMN_TIMESTAMP} < :expire")
    /**
     * Strictly older only: a row whose timestamp equals expire is kept.
     */
    suspend fun deleteByTimestamp(expire: Long)

    @Query("UPDATE ${SensorEventTable.TABLE_NAME}"
            + " SET ${SensorEventTable.COLUMN_STATUS} = :status"
            + " WHERE ${SensorEventTable.COLUMN_ID} IN (:idList)")
    /**
     * Returns the number of rows changed. Ids missing from the table are skipped.
     */
    suspend fun updateStatus(status: Int, idList: List<Int>): Int

    @Query("UPDATE ${SensorEventTable.TABLE_NAME}"
            + " SET ${SensorEventTable.COLUMN_STATUS} = :status")
    /**
     * With no id list, this overload sets every row in the table to the status.
     */
    suspend fun updateStatus(status: Int): Int
}
