/*
 * Lazily opens one Room SdkDatabase file and runs suspend blocks against it, wrapping the block's
 * value in Result.Success or any exception in Result.Error. getDB uses double-checked locking on
 * the volatile field, so concurrent first callers share one build. After a corrupt or full
 * database error, execute closes and deletes the file so later calls start afresh.
 */
package jp.co.weltalin.android.haas.agoop.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteFullException
import androidx.room.Room
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog
import java.util.concurrent.CancellationException

internal object DBExecutor {

    private const val TAG = "DBExecutor"

    private const val DATABASE_NAME = "HaasSdkAgoop"

    @Volatile
    private var sdkDatabase: SdkDatabase? = null

    private fun getDB(context: Context): SdkDatabase {
        var instance = sdkDatabase
        if (instance == null) {
            synchronized(this) {
                instance = sdkDatabase
                if (instance == null) {
                    val builder = Room.databaseBuilder(
                        context,
                        SdkDatabase::class.java,
                        DATABASE_NAME
                    )
                    // The location database's migrations named here are not this database's; an
                    // older agoop file is rebuilt (its rows are only a send queue).
                    instance = builder
                        .fallbackToDestructiveMigration()
                        .build()
                    sdkDatabase = instance
                }
            }
        }
        // instance is non-null here, because it was either read non-null or assigned inside the
        // lock.
        return instance!!
    }

    fun clear(context: Context) {
        getDB(context).clearAllTables()
    }

    suspend fun <T> execute(context: Context, block: suspend (SdkDatabase) -> T): Result<T> {
        return try {
            Result.Success(block(getDB(context)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)
            // A corrupt or full database is dropped so it can be recreated on next access
            if (
                e is SQLiteDatabaseCorruptException ||
                e is SQLiteFullException
            ) {
                try {
                    SdkLog.info(TAG, "delete database.")
                    sdkDatabase?.close()
                    context.deleteDatabase(DATABASE_NAME)
                    // The field is reset after deletion so getDB rebuilds instead of returning the
                    // closed instance.
                    sdkDatabase = null
                } catch (e: Exception) {
                    SdkLog.warn(TAG, "deleted database failed.", e)
                }
            }
            // The original exception is returned even when deleting the database failed.
            Result.Error(e)
        }
    }
}
