/*
 * Implements GpsDao with plain SQL on the Room database's writable handle. Each call is moved to
 * Dispatchers.IO. insert and the three deletes each run in one transaction, so the gps table and
 * both prediction-state tables change together: a new fix gets a state row of each kind at 0, and
 * every delete ends by removing the state rows whose fix is gone. Reads map cursor rows back to
 * GpsTable through StoreVisitTypeConverters, the same converters insert uses for source and
 * app_state.
 */
package jp.co.weltalin.android.haas.storevisit.predict.common.data.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Room's implementation of GpsDao, written by hand (no Room processor runs in this build). Every
 * value is bound as a parameter; deleting fixes also drops their state rows. Like Room's suspend
 * DAOs, each call runs off the calling thread.
 */
internal class GpsDao_Impl(private val db: RoomDatabase) : GpsDao {

    private val converters = StoreVisitTypeConverters()

    private val writable get() = db.openHelper.writableDatabase

    override suspend fun insert(gps: GpsTable): Long = io {
        db.runInTransaction<Long> {
            val values = ContentValues().apply {
                // Id 0 means unassigned, so the column is left out and AUTOINCREMENT picks one;
                // any other id is inserted as given, and a clash throws and rolls back the
                // transaction.
                if (gps.id != 0) put("id", gps.id)
                put("data", gps.data)
                put("createtime", gps.createTime)
                // measurementTime goes into dbcreatetime, which the read queries filter and order
                // by; createtime is the column the deletes compare.
                put("dbcreatetime", gps.measurementTime)
                put("sendtime", gps.sendTime)
                put("source", converters.fromLocationSource(gps.source))
                put("app_state", converters.fromAppState(gps.appState))
            }
            val id = writable.insert("gps", SQLiteDatabase.CONFLICT_ABORT, values)
            // Written in the same transaction as the fix, so a new fix starts NOT_PREDICTED for
            // both kinds; INSERT OR REPLACE also resets any leftover row with the same gps_id.
            writable.execSQL("INSERT OR REPLACE INTO PredictStatePolygonTable (gps_id, state) VALUES (?, 0)", arrayOf<Any>(id))
            writable.execSQL("INSERT OR REPLACE INTO PredictStateAreaTable (gps_id, state) VALUES (?, 0)", arrayOf<Any>(id))
            id
        }
    }

    /**
     * Upserts on gps_id, so the state row is created if missing and overwritten if present.
     */
    override suspend fun updatePolygonState(gpsId: Int, state: Int) = io {
        writable.execSQL("INSERT OR REPLACE INTO PredictStatePolygonTable (gps_id, state) VALUES (?, ?)", arrayOf<Any>(gpsId, state))
    }

    override suspend fun updateAreaState(gpsId: Int, state: Int) = io {
        writable.execSQL("INSERT OR REPLACE INTO PredictStateAreaTable (gps_id, state) VALUES (?, ?)", arrayOf<Any>(gpsId, state))
    }

    override suspend fun updateAllPolygonPredicted() = io { writable.execSQL("UPDATE PredictStatePolygonTable SET state = 1") }

    override suspend fun updateAllAreaPredicted() = io { writable.execSQL("UPDATE PredictStateAreaTable SET state = 1") }

    /**
     * Newest fix whose measurement time lies within since..until, both ends included; null when
     * there is none.
     */
    override suspend fun getLatest(since: Long, until: Long): GpsTable? = io {
        query("SELECT * FROM gps WHERE dbcreatetime >= ? AND dbcreatetime <= ? ORDER BY dbcreatetime DESC LIMIT 1", since, until)
            .firstOrNull()
    }

    /**
     * A fix with no polygon state row counts as not predicted through IFNULL(p.state, 0); rows
     * come oldest measurement first, at most limit of them.
     */
    override suspend fun getNotPredictPolygon(limit: Int): List<GpsTable> = io {
        query("SELECT gps.* FROM gps LEFT JOIN PredictStatePolygonTable p ON p.gps_id = gps.id WHERE IFNULL(p.state, 0) = 0 ORDER BY gps.dbcreatetime ASC LIMIT ?", limit)
    }

    override suspend fun getNotPredictArea(limit: Int): List<GpsTable> = io {
        query("SELECT gps.* FROM gps LEFT JOIN PredictStateAreaTable a ON a.gps_id = gps.id WHERE IFNULL(a.state, 0) = 0 ORDER BY gps.dbcreatetime ASC LIMIT ?", limit)
    }

    override suspend fun deleteBefore(until: Long) = io {
        db.runInTransaction {
            writable.execSQL("DELETE FROM gps WHERE createtime < ?", arrayOf<Any>(until))
            dropOrphanStates()
        }
    }

    /**
     * A fix goes only when both its state rows are 1 and it is older than until; a fix finished
     * for one kind only is kept.
     */
    override suspend fun deletePredictedBefore(until: Long) = io {
        db.runInTransaction {
            writable.execSQL(
                "DELETE FROM gps WHERE createtime < ? AND id IN (SELECT gps_id FROM PredictStatePolygonTable WHERE state = 1)" +
                    " AND id IN (SELECT gps_id FROM PredictStateAreaTable WHERE state = 1)",
                arrayOf<Any>(until)
            )
            dropOrphanStates()
        }
    }

    override suspend fun deleteAll() = io {
        db.runInTransaction {
            writable.execSQL("DELETE FROM gps")
            dropOrphanStates()
        }
    }

    /**
     * Every DAO call goes through here, so the blocking SQLite work runs on the IO pool instead of
     * the caller's thread.
     */
    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    /**
     * Called only inside the delete transactions, so the gps delete and this cleanup commit or
     * roll back together.
     */
    private fun dropOrphanStates() {
        writable.execSQL("DELETE FROM PredictStatePolygonTable WHERE gps_id NOT IN (SELECT id FROM gps)")
        writable.execSQL("DELETE FROM PredictStateAreaTable WHERE gps_id NOT IN (SELECT id FROM gps)")
    }

    /**
     * Arguments are bound as query parameters, and rows are read until the cursor is exhausted;
     * use closes the cursor even if read throws.
     */
    private fun query(sql: String, vararg args: Any): List<GpsTable> =
        db.query(sql, args.map { it }.toTypedArray()).use { c -> generateSequence { if (c.moveToNext()) read(c) else null }.toList() }

    /**
     * sendtime is the only nullable column, so it alone is checked with isNull;
     * getColumnIndexOrThrow fails on a result that lacks any of these columns.
     */
    private fun read(c: Cursor) = GpsTable(
        id = c.getInt(c.getColumnIndexOrThrow("id")),
        data = c.getString(c.getColumnIndexOrThrow("data")),
        createTime = c.getLong(c.getColumnIndexOrThrow("createtime")),
        measurementTime = c.getLong(c.getColumnIndexOrThrow("dbcreatetime")),
        sendTime = c.getColumnIndexOrThrow("sendtime").let { if (c.isNull(it)) null else c.getLong(it) },
        source = converters.toLocationSource(c.getString(c.getColumnIndexOrThrow("source"))),
        appState = converters.toAppState(c.getString(c.getColumnIndexOrThrow("app_state")))
    )
}
