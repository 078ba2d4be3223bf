/*
 * Stores logged location history as parent rows keyed by history_id, with wifi, gps and sensor
 * rows linked to them through that id. Recording inserts the parent first so that its generated id
 * can tag each child row. Sending reads unsent rows in an id range and then stamps send_time on
 * that same range. Cleanup deletes history rows and activity-recognition rows together, inside one
 * transaction.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import android.net.wifi.ScanResult
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.google.android.gms.location.LocationResult
import java.util.UUID
import jp.co.weltalin.android.haas.storevisit.common.model.AppState
import jp.co.weltalin.android.haas.storevisit.common.model.SerializeSensorData
import jp.co.weltalin.android.haas.storevisit.predict.logging.model.LocalPointData
import jp.co.weltalin.android.haas.storevisit.predict.logging.util.toGpsTable
import jp.co.weltalin.android.haas.storevisit.predict.logging.util.toSensorTable
import jp.co.weltalin.android.haas.storevisit.predict.logging.util.toWifiTable

@Dao
interface HistoryDao {
    /**
     * LEFT JOINs keep a history row even when it has no wifi, gps or sensor data, filling those
     * columns with null. A history with several wifi rows yields one result row per match, so
     * from=10 and to=12 covers ids 10, 11 and 12, newest first.
     */
    @Query(
        """
        SELECT wifi.*, gps.*, sensor.*
        FROM history LEFT JOIN wifi ON history.history_id = wifi.history_id LEFT JOIN gps ON history.history_id = gps.history_id LEFT JOIN sensor ON history.history_id = sensor.history_id        
        WHERE history.history_id BETWEEN :from AND :to AND history.send_time IS NULL
        ORDER BY history.history_id DESC"""
    )
    suspend fun findUnsentPointData(from: Long, to: Long): List<LocalPointData>

    /**
     * Returns null when the table is empty or every row has a send_time.
     */
    @Query("SELECT create_time FROM history WHERE send_time IS NULL ORDER BY create_time ASC LIMIT 1")
    suspend fun findOldestUnsentHistoryTime(): Long?

    @Query("UPDATE history SET send_time=:sendTime WHERE history_id BETWEEN :from AND :to")
    suspend fun updateSendTime(from: Long, to: Long, sendTime: Long = System.currentTimeMillis()): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: HistoryTable): Long

    @Query("SELECT * FROM history WHERE history_id = :historyId")
    suspend fun find(historyId: Long): HistoryTable

    @Query("SELECT * FROM history")
    fun findAll(): List<HistoryTable>

    /**
     * Removes only rows created strictly before the cutoff.
     */
    @Query("DELETE FROM history WHERE create_time < :to")
    suspend fun deleteData(to: Long)

    @Query("DELETE FROM history")
    fun deleteAll()

    @Query("DELETE FROM history WHERE send_time IS NOT NULL")
    suspend fun deleteSentData()

    @Transaction
    suspend fun insertHistoryAndSensorInTransaction(
        sdkDatabase: SdkDatabase,
        wifi: List<ScanResult>?,
        gps: LocationResult?,
        sensor: SerializeSensorData?,
        createTime: Long,
        appState: AppState?
    ): Long {
        val uuid = UUID.randomUUID().toString()
        // Passing historyId = 0 with autoGenerate lets SQLite assign the next id, which is
        // returned and used as the foreign key for the child rows below.
        val historyId = insert(HistoryTable(historyId = 0, uuid = uuid, createTime = createTime))
        if (wifi != null) {
            // A null list skips wifi entirely, while an empty list still calls insertAll with an
            // empty array.
            sdkDatabase.wifiDao.insertAll(wifi.map { it.toWifiTable(historyId) }.toTypedArray())
        }

        // GPS is stored only when the result carries a last location.
        gps?.lastLocation?.let {
            sdkDatabase.gpsDao.insert(it.toGpsTable(historyId, appState))
        }

        if (sensor != null) {
            sdkDatabase.sensorDao.insert(sensor.toSensorTable(historyId))
        }
        return historyId
    }

    @Transaction
    suspend fun deleteDataInTransaction(sdkDatabase: SdkDatabase, to: Long) {

        // The same cutoff goes to both tables, so the transaction removes history and
        // activity-recognition data up to one point together.
        deleteData(to)

        sdkDatabase.actRecognitionDao.delete(to)
    }

    @Transaction
    suspend fun deleteSentDataInTransaction(sdkDatabase: SdkDatabase) {

        deleteSentData()

        // The oldest unsent creation time becomes the cutoff, and Long.MAX_VALUE is used when no
        // unsent history remains.
        val time = findOldestUnsentHistoryTime() ?: Long.MAX_VALUE

        sdkDatabase.actRecognitionDao.delete(time)
    }
}
