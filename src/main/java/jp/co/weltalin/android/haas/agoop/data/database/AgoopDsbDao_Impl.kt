/*
 * Reads and writes agoop_dsb_table for the DAO. Every change goes through the private write
 * helper, which runs its block inside one Room transaction on the writable database; findWithLimit
 * reads without a transaction. Columns are mapped by name in both directions, so a column renamed
 * in the schema must be renamed in both the insert and the read.
 */
package jp.co.weltalin.android.haas.agoop.data.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import java.util.concurrent.Callable

/**
 * Room's implementation of AgoopDsbDao, written by hand (no Room processor runs in this build), with
 * the DAO's own queries; values are bound as parameters.
 */
internal class AgoopDsbDao_Impl(private val db: RoomDatabase) : AgoopDsbDao {

    /**
     * All rows of one call share a single transaction, so if any insert throws, the rows already
     * inserted in that call are rolled back as well.
     */
    override suspend fun insertAll(entity: Array<AgoopDsbTable>) = write {
        entity.forEach { row ->
            it.insert("agoop_dsb_table", SQLiteDatabase.CONFLICT_ABORT, ContentValues().apply {
                // An id of 0 is left out so that AUTOINCREMENT assigns the next id; any other id
                // is stored as given and aborts the call if it already exists.
                if (row.id != 0L) put("id", row.id)
                put("dataset", row.dataset)
                put("sdk_version", row.sdkVersion)
                put("encoded", row.encoded)
                put("data", row.data)
                put("service_key", row.serviceKey)
                put("time", row.time)
                put("key_version", row.keyVersion)
            })
        }
    }

    override suspend fun deleteOldKeyVersion(retainKeyVersion: String) = write {
        // Keeps only the rows of the retained key version. For example, with rows of versions "2"
        // and "3" and "3" retained, the "2" rows go.
        it.execSQL("DELETE FROM `agoop_dsb_table` WHERE `key_version` <> ?", arrayOf<Any>(retainKeyVersion))
    }

    override suspend fun delete(entity: Array<AgoopDsbTable>) = write {
        // Rows are matched by id alone. Their other fields are not compared, and an id with no row
        // deletes nothing.
        entity.forEach { row -> it.delete("agoop_dsb_table", "id = ?", arrayOf(row.id)) }
    }

    override suspend fun deleteOldTime() = write {
        // The cutoff is now in epoch seconds minus 3600 * 24 * 3 = 259200 seconds, so it only
        // works when time holds seconds. A row exactly three days old is also removed.
        it.execSQL("DELETE FROM `agoop_dsb_table` WHERE `time` <= (strftime('%s','now') - (3600 * 24 * 3))")
    }

    override suspend fun findWithLimit(limit: Long): List<AgoopDsbTable> = CoroutinesRoom.execute(db, false, Callable {
        // Newest first by id. The sequence stops at the first failed moveToNext and is collected
        // before use closes the cursor.
        db.query("SELECT * FROM `agoop_dsb_table` ORDER BY `id` DESC LIMIT ?", arrayOf<Any>(limit)).use { c ->
            generateSequence {
                if (!c.moveToNext()) null else AgoopDsbTable(
                    id = c.getLong(c.getColumnIndexOrThrow("id")),
                    dataset = c.getString(c.getColumnIndexOrThrow("dataset")),
                    sdkVersion = c.getString(c.getColumnIndexOrThrow("sdk_version")),
                    encoded = c.getString(c.getColumnIndexOrThrow("encoded")),
                    data = c.getString(c.getColumnIndexOrThrow("data")),
                    serviceKey = c.getString(c.getColumnIndexOrThrow("service_key")),
                    time = c.getLong(c.getColumnIndexOrThrow("time")),
                    keyVersion = c.getString(c.getColumnIndexOrThrow("key_version"))
                )
            }.toList()
        }
    })

    override suspend fun deleteAll(): Int = write { it.delete("agoop_dsb_table", null, null) }

    /**
     * Room runs this on its transaction executor, and the transaction commits only when the block
     * returns normally.
     */
    private suspend fun <T> write(block: (androidx.sqlite.db.SupportSQLiteDatabase) -> T): T =
        CoroutinesRoom.execute(db, true, Callable { db.runInTransaction(Callable { block(db.openHelper.writableDatabase) }) })
}
