package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import java.util.concurrent.Callable

/**
 * Room's implementation of WifiDao (table tb_wifi), written by hand (no Room processor runs in this
 * build). Values are bound as parameters; the LiveData reads re-run when tb_wifi changes.
 */
internal class WifiDao_Impl(private val db: RoomDatabase) : WifiDao {

    override fun findAll(): List<WifiTable> = query("SELECT * FROM tb_wifi")

    override suspend fun find(historyId: Long): List<WifiTable> =
        CoroutinesRoom.execute(db, false, Callable { query("SELECT * FROM tb_wifi where historyId in (?)", historyId) })

    override suspend fun findFromHistoryId(historyId: Long): List<WifiTable> =
        CoroutinesRoom.execute(db, false, Callable { query("SELECT * FROM tb_wifi where historyId >= ?", historyId) })

    override fun find(historyIds: List<Long>): LiveData<List<WifiTable>> = observe {
        query("SELECT * FROM tb_wifi where historyId in (${historyIds.joinToString(",") { "?" }})", *historyIds.toTypedArray())
    }

    override fun find2(time: Long): LiveData<List<WifiTable>> = observe { query("SELECT * FROM tb_wifi where timestamp >= ?", time) }

    override fun findLatestAll(): List<WifiTable> = query(LATEST)

    override fun findLatestAllObservable(): LiveData<List<WifiTable>> = observe { query(LATEST) }

    override fun findLatestTimestampObservable(): LiveData<Long?> = observe {
        db.query("SELECT MAX(timestamp) FROM tb_wifi", null).use { c -> if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else null }
    }

    override fun deleteAll() {
        db.runInTransaction { db.openHelper.writableDatabase.execSQL("DELETE FROM tb_wifi") }
    }

    override fun insert(entity: WifiTable): Long =
        db.runInTransaction(Callable { db.openHelper.writableDatabase.insert("tb_wifi", SQLiteDatabase.CONFLICT_REPLACE, entity.values()) })

    override fun delete(entity: WifiTable) {
        db.runInTransaction {
            db.openHelper.writableDatabase.delete("tb_wifi", "historyId = ? AND bssid = ?", arrayOf(entity.historyId, entity.bssid))
        }
    }

    override suspend fun insertAll(entity: Array<WifiTable>) {
        CoroutinesRoom.execute(db, true, Callable {
            db.runInTransaction {
                entity.forEach { db.openHelper.writableDatabase.insert("tb_wifi", SQLiteDatabase.CONFLICT_REPLACE, it.values()) }
            }
        })
    }

    private fun <T> observe(compute: () -> T): LiveData<T> =
        db.invalidationTracker.createLiveData(arrayOf("tb_wifi"), false, Callable { compute() })

    private fun query(sql: String, vararg args: Any): List<WifiTable> =
        db.query(sql, arrayOf(*args)).use { c -> generateSequence { if (c.moveToNext()) c.toWifi() else null }.toList() }

    private fun WifiTable.values() = ContentValues().apply {
        put("historyId", historyId)
        put("ssid", ssid)
        put("bssid", bssid)
        put("rssi", rssi)
        put("frequency", frequency)
        put("timestamp", timestamp)
    }

    private fun Cursor.toWifi() = WifiTable(
        historyId = getLong(getColumnIndexOrThrow("historyId")),
        ssid = getString(getColumnIndexOrThrow("ssid")),
        bssid = getString(getColumnIndexOrThrow("bssid")),
        rssi = getInt(getColumnIndexOrThrow("rssi")),
        frequency = getInt(getColumnIndexOrThrow("frequency")),
        timestamp = getLong(getColumnIndexOrThrow("timestamp"))
    )

    private companion object {
        const val LATEST = "SELECT * FROM tb_wifi where historyId in (select max(historyId) from tb_wifi)"
    }
}
