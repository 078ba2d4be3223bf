package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.wifi.ScanResult
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import com.google.android.gms.location.LocationResult
import java.util.concurrent.Callable
import jp.co.weltalin.android.haas.storevisit.common.model.AppState
import jp.co.weltalin.android.haas.storevisit.common.model.SerializeSensorData
import jp.co.weltalin.android.haas.storevisit.predict.logging.model.LocalPointData

/**
 * Room's implementation of HistoryDao for the version 5 schema, written by hand (no Room processor
 * runs in this build). Values are bound as parameters. A point's Wi-Fi, fix and sensor rows are read
 * by its history_id, the way Room fills a relation; the @Transaction methods run the interface's
 * bodies inside one transaction.
 */
internal class HistoryDao_Impl(private val db: RoomDatabase) : HistoryDao {

    private val database get() = db as SdkDatabase

    override suspend fun findUnsentPointData(from: Long, to: Long): List<LocalPointData> {
        val histories = read(
            "SELECT * FROM history WHERE history_id BETWEEN ? AND ? AND send_time IS NULL ORDER BY history_id DESC", from, to
        ) { it.toHistory() }
        return histories.map { history ->
            LocalPointData(
                history = history,
                wifi = database.wifiDao.find(history.historyId),
                gps = database.gpsDao.find(history.historyId),
                sensor = read("SELECT * FROM tb_sensor WHERE historyId = ?", history.historyId) { it.toSensor() }
            )
        }
    }

    override suspend fun findOldestUnsentHistoryTime(): Long? =
        read("SELECT create_time FROM history WHERE send_time IS NULL ORDER BY create_time ASC LIMIT 1") { it.getLong(0) }
            .firstOrNull()

    override suspend fun updateSendTime(from: Long, to: Long, sendTime: Long): Int = write {
        val values = ContentValues().apply { put("send_time", sendTime) }
        it.update("history", SQLiteDatabase.CONFLICT_NONE, values, "history_id BETWEEN ? AND ?", arrayOf(from, to))
    }

    override suspend fun insert(entity: HistoryTable): Long = write {
        val values = ContentValues().apply {
            if (entity.historyId != 0L) put("history_id", entity.historyId)
            put("uuid", entity.uuid)
            put("timeline_id", entity.timelineId)
            put("create_time", entity.createTime)
            put("send_time", entity.sendTime)
        }
        it.insert("history", SQLiteDatabase.CONFLICT_REPLACE, values)
    }

    override suspend fun find(historyId: Long): HistoryTable =
        read("SELECT * FROM history WHERE history_id = ?", historyId) { it.toHistory() }.first()

    override fun findAll(): List<HistoryTable> = query("SELECT * FROM history") { it.toHistory() }

    override suspend fun deleteData(to: Long) {
        write { it.execSQL("DELETE FROM history WHERE create_time < ?", arrayOf<Any>(to)) }
    }

    override fun deleteAll() {
        db.runInTransaction { db.openHelper.writableDatabase.execSQL("DELETE FROM history") }
    }

    override suspend fun deleteSentData() {
        write { it.execSQL("DELETE FROM history WHERE send_time IS NOT NULL") }
    }

    override suspend fun insertHistoryAndSensorInTransaction(
        sdkDatabase: SdkDatabase,
        wifi: List<ScanResult>?,
        gps: LocationResult?,
        sensor: SerializeSensorData?,
        createTime: Long,
        appState: AppState?
    ): Long = db.withTransaction {
        super.insertHistoryAndSensorInTransaction(sdkDatabase, wifi, gps, sensor, createTime, appState)
    }

    override suspend fun deleteDataInTransaction(sdkDatabase: SdkDatabase, to: Long) = db.withTransaction {
        super.deleteDataInTransaction(sdkDatabase, to)
    }

    override suspend fun deleteSentDataInTransaction(sdkDatabase: SdkDatabase) = db.withTransaction {
        super.deleteSentDataInTransaction(sdkDatabase)
    }

    private suspend fun <T> read(sql: String, vararg args: Any, row: (Cursor) -> T): List<T> =
        CoroutinesRoom.execute(db, false, Callable { query(sql, *args, row = row) })

    private suspend fun <T> write(block: (androidx.sqlite.db.SupportSQLiteDatabase) -> T): T =
        CoroutinesRoom.execute(db, true, Callable { db.runInTransaction(Callable { block(db.openHelper.writableDatabase) }) })

    private fun <T> query(sql: String, vararg args: Any, row: (Cursor) -> T): List<T> =
        db.query(sql, arrayOf(*args)).use { c -> generateSequence { if (c.moveToNext()) row(c) else null }.toList() }

    private fun Cursor.toHistory() = HistoryTable(
        historyId = getLong(getColumnIndexOrThrow("history_id")),
        uuid = getString(getColumnIndexOrThrow("uuid")),
        timelineId = longOrNull("timeline_id"),
        createTime = getLong(getColumnIndexOrThrow("create_time")),
        sendTime = longOrNull("send_time")
    )

    private fun Cursor.toSensor() = SensorTable(
        historyId = getLong(getColumnIndexOrThrow("historyId")),
        pressure = floatOrNull("pressure"),
        accelerometerX = floatOrNull("accelerometerX"),
        accelerometerY = floatOrNull("accelerometerY"),
        accelerometerZ = floatOrNull("accelerometerZ"),
        magneticX = floatOrNull("magneticX"),
        magneticY = floatOrNull("magneticY"),
        magneticZ = floatOrNull("magneticZ"),
        timestamp = getLong(getColumnIndexOrThrow("timestamp"))
    )

    private fun Cursor.longOrNull(name: String) = getColumnIndexOrThrow(name).let { if (isNull(it)) null else getLong(it) }

    private fun Cursor.floatOrNull(name: String) = getColumnIndexOrThrow(name).let { if (isNull(it)) null else getFloat(it) }
}
