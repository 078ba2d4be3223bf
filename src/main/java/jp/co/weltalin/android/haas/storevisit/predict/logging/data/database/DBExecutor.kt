package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteFullException

import androidx.room.Room

import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog

/**
 * SdkDatabaseの操作を提供するクラス.
 */
internal object DBExecutor {
    private const val TAG = "DBExecutor"
    private const val DATABASE_NAME = "HaasSdkStorevisit"

    /**
     * Reset to null after the database file is deleted, so the next getDB builds a fresh instance.
     */
    private var sdkDatabase: SdkDatabase? = null

    /**
     * The outer read skips the lock on the common path; the inner read stops two threads that both
     * saw null from building two databases.
     */
    private fun getDB(context: Context): SdkDatabase {
        return sdkDatabase
            ?: synchronized(this) {
                sdkDatabase
                    ?: Room.databaseBuilder(context, SdkDatabase::class.java, DATABASE_NAME)
                        .also { RENAME_7_TO_8(context) }
                        .fallbackToDestructiveMigrationFrom(1, 2)
                        .g()
                        .addMigrations(MIGRATION_3_TO_4)
                        .addMigrations(MIGRATION_4_TO_5)
                        .addMigrations(MIGRATION_5_TO_6)
                        .addMigrations(MIGRATION_6_TO_7)
                        .addMigrations(MIGRATION_7_TO_8(context))
                        .d().also {
                            sdkDatabase = it
                        }
            }
    }

    /**
     * すべてのテーブルのデータを削除します.
     */
    fun clear(context: Context) {
        getDB(context).clearAllTables()
    }

    /**
     * データベースを操作する処理を実行します.
     *
     * @param context コンテキスト
     * @param block DB操作の処理
     * @return 操作結果
     */
    @Deprecated("Please use DBExecutor.execute()")
    fun <T> exec(context: Context, block: (SdkDatabase) -> T): Result<T> {
        // Unlike execute, this never deletes the database on corruption or a full disk; it only
        // returns Error.
        return try {
            val dao = getDB(context)
            Result.Success(block(dao))
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)
            Result.Error(e)
        }
    }

    /**
     * データベースを操作する処理を実行します.
     *
     * @param context コンテキスト
     * @param block DB操作の処理
     * @return 操作結果
     */
    suspend fun <T> execute(context: Context, block: suspend (SdkDatabase) -> T): Result<T> {
        return try {
            val dao = getDB(context)
            Result.Success(block(dao))
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)
            if (e is SQLiteDatabaseCorruptException || e is SQLiteFullException) {
                // データベースが壊れたか容量不足の場合、データベースを削除して次回アクセス時に再作成する。
                try {
                    SdkLog.info(TAG, "delete database.")
                    context.deleteDatabase(DATABASE_NAME)
                    sdkDatabase = null
                } catch (e: Exception) {
                    SdkLog.warn(TAG, "deleted database failed.", e)
                }
            }
            Result.Error(e)
        }
    }
}
