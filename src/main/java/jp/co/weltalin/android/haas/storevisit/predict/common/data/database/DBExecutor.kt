package jp.co.weltalin.android.haas.storevisit.predict.common.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteFullException
import androidx.room.Room
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog
import java.util.concurrent.CancellationException

internal object DBExecutor {

  private const val TAG = "DBExecutor"

  private const val DATABASE_NAME = "HaasSdkPredictEdge"

  @Volatile
  private var sdkDatabase: SdkDatabase? = null

  private const val LEGACY_DATABASE_NAME = "HaasSdkStorevisitPolygon"

  /**
   * Exceptions other than a cancellation come back as Result.Error. On corrupt or full storage the
   * file is deleted and the cached instance dropped, so the next call rebuilds an empty database.
   */
  suspend fun <T> execute(
    context: Context,
    block: suspend SdkDatabase.() -> T
  ): Result<T> {
    return try {
      val db = getDB(context)
      Result.Success(data = block.invoke(db))
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      SdkLog.warn(TAG, "db error.", e)
      if (e is SQLiteDatabaseCorruptException || e is SQLiteFullException) {
        // SQLiteDatabaseCorruptException: db ファイルが壊れている
        // SQLiteFullException: ストレージ容量が溢れて db が壊れている可能性がある
        try {
          SdkLog.info(TAG, "delete database.")
          sdkDatabase?.close()
          context.deleteDatabase(DATABASE_NAME)
          sdkDatabase = null
        } catch (deleteError: Exception) {
          SdkLog.warn(TAG, "deleted database failed.", deleteError)
        }
      }
      Result.Error(e)
    }
  }

  internal fun getDB(context: Context): SdkDatabase {
    // This check runs without the lock. The synchronized block checks again, so concurrent first
    // calls build only one instance.
    sdkDatabase?.let { return it }
    return synchronized(this) {
      sdkDatabase ?: Room.databaseBuilder(
        context, SdkDatabase::class.java, DATABASE_NAME
      ).fallbackToDestructiveMigration().build().also {
        sdkDatabase = it
        // The legacy database is deleted when an instance is first built in the process, and any
        // failure is ignored.
        runCatching { context.deleteDatabase(LEGACY_DATABASE_NAME) }
      }
    }
  }
}
