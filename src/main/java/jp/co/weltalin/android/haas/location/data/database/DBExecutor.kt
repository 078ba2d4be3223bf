/*
 * Holds one lazily built Room database for the location SDK and runs caller blocks against it,
 * logging any exception and returning it as Result.Error. getDB builds the instance under
 * double-checked locking. It first copies old-named database files through RENAME_1_TO_2, then
 * registers migrations 1→2 through 3→4 with destructive fallback. execute also rethrows
 * cancellation. When the database is corrupt or the disk is full, execute closes and deletes the
 * database and clears the cached instance, so the next getDB call builds a new one.
 */
package jp.co.weltalin.android.haas.location.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteFullException
import androidx.room.Room
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog
import java.util.concurrent.CancellationException
import kotlin.io.FileAlreadyExistsException
import kotlin.io.NoSuchFileException

object DBExecutor {

    private const val DATABASE_NAME = "HaasSdkLocation"
    private val TAG = "DBExecutor"

    /**
     * Volatile so that an instance published inside the synchronized block is seen by threads
     * taking the unlocked fast path in getDB.
     */
    @Volatile
    private var sdkDatabase: SdkDatabase? = null

    // 一度作成したDBインスタンスを使い回す
    @Throws(
        FileAlreadyExistsException::class,
        NoSuchFileException::class
    )
    private fun getDB(context: Context): SdkDatabase {
        // The outer read skips locking once the database exists. The inner re-read stops two
        // threads that both saw null from each building a database.
        return sdkDatabase ?: synchronized(this) {
            // RENAME_1_TO_2 runs on the builder before build(), so the copied files are in place
            // first. Its file exceptions escape getDB, and they reach the caller of clear
            // uncaught.
            sdkDatabase ?: Room.databaseBuilder(
                context,
                SdkDatabase::class.java,
                DATABASE_NAME
            )
                .also { RENAME_1_TO_2(context) }
                .addMigrations(MIGRATION_1_TO_2(context))
                .addMigrations(MIGRATION_2_TO_3)
                .addMigrations(MIGRATION_3_TO_4)
                .fallbackToDestructiveMigration()
                .build().also {
                    sdkDatabase = it
                }
        }
    }

    @Throws(
        FileAlreadyExistsException::class,
        NoSuchFileException::class
    )
    fun clear(context: Context) {
        getDB(context).clearAllTables()
    }

    @Deprecated(
        message = "Please use DBExecutor.execute()"
    )
    /**
     * Unlike execute, this catches every Exception, including cancellation, and never discards a
     * corrupt or full database.
     */
    fun <T> exec(context: Context, block: (SdkDatabase) -> T): Result<T> {
        return try {
            Result.Success(block(getDB(context)))
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)
            Result.Error(e)
        }
    }

    suspend fun <T> execute(context: Context, block: suspend (SdkDatabase) -> T): Result<T> {
        return try {
            Result.Success(block(getDB(context)))
        } catch (e: CancellationException) {
            // Rethrown rather than wrapped so that coroutine cancellation keeps propagating to the
            // caller.
            throw e
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)
            if (e is SQLiteDatabaseCorruptException || e is SQLiteFullException) {
                // dbが破損または容量不足の場合はdbを破棄し、nullを設定することで次回作成させる
                try {
                    SdkLog.info(TAG, "delete database.")
                    // The cached handle is closed first so that it is not left in use while its
                    // file is deleted.
                    sdkDatabase?.close()
                    context.deleteDatabase(DATABASE_NAME)
                    sdkDatabase = null
                } catch (e: Exception) {
                    SdkLog.warn(TAG, "deleted database failed.", e)
                }
            }
            // The original error is still returned after cleanup, so this call reports failure.
            // Only a later call gets the fresh database.
            Result.Error(e)
        }
    }
}
