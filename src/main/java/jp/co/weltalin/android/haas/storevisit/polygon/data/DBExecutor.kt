/*
 * Keeps one lazily built Room database and runs suspend blocks against it, turning failures into
 * Result values. getDB uses double-checked locking on the volatile field so that only one instance
 * is built. When a block fails on a corrupt or full database, execute closes and deletes the file
 * under the same lock and clears the field, so the next getDB call builds a fresh one.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.content.Context
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteFullException
import androidx.room.Room
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog
import java.util.concurrent.CancellationException

internal object DBExecutor {

    private const val TAG = "DBExecutor"

    internal fun getDB(context: Context): SdkDatabase {
        // The first check avoids locking once the database exists; the second, inside the lock,
        // stops two racing threads from each building one.
        return sdkDatabase ?: synchronized(this) {
            sdkDatabase ?: Room.databaseBuilder(
                context,
                SdkDatabase::class.java,
                DATABASE_NAME
            )
                .f(1)
                .g()
                .build()
                .also { sdkDatabase = it }
        }
    }

    /**
     * Every exception from the block but a cancellation is logged and returned as Result.Error
     * instead of being thrown.
     */
    suspend fun <T> execute(context: Context, function: suspend (SdkDatabase) -> T): Result<T> {
        try {
            return Result.Success(function(getDB(context)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)

            // A corrupt or full database file is deleted so that it is recreated on next access
            if (e is SQLiteDatabaseCorruptException || e is SQLiteFullException) {
                try {
                    SdkLog.info(TAG, "delete database.")
                    synchronized(this) {
                        sdkDatabase?.close()
                        context.deleteDatabase(DATABASE_NAME)
                        sdkDatabase = null
                    }
                } catch (ce: Exception) {
                    SdkLog.warn(TAG, "deleted database failed.", ce)
                }
            }
            return Result.Error(e)
        }
    }

    /**
     * Volatile so that a reference written inside the lock is seen by the unlocked first read in
     * getDB.
     */
    @Volatile
    private var sdkDatabase: SdkDatabase? = null
    private const val DATABASE_NAME = "HaasSdkStorevisitPolygon"
}
