/*
 * Holds the single lazily built Room SdkDatabase and runs caller blocks against it, wrapping the
 * outcome in Result. The first getDB call copies any legacy "storevisit" files to the new name,
 * and only then builds Room. The migration chain's 7→8 step deletes those legacy files, so the
 * copy must come first. execute rethrows cancellation, and on corruption or a full disk it deletes
 * the database and drops the cached instance so the next call recreates it.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteFullException

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException

import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog

/**
 * SdkDatabaseの操作を提供するクラス.
 */
internal object DBExecutor {
    private const val TAG = "DBExecutor"
    private const val DATABASE_NAME = "HaasSdkStorevisit"

    /**
     * Volatile so a thread that skips the lock in getDB sees an instance fully published by
     * another thread.
     */
    @Volatile
    private var sdkDatabase: SdkDatabase? = null

    /**
     * Double-checked locking: the unlocked read serves the common case, and the second read inside
     * synchronized stops two racing threads from building two databases.
     */
    private fun getDB(context: Context): SdkDatabase {
        return sdkDatabase
            ?: synchronized(this) {
                sdkDatabase
                    ?: Room.databaseBuilder(context, SdkDatabase::class.java, DATABASE_NAME)
                        .also { RENAME_7_TO_8(context) }
                        .fallbackToDestructiveMigrationFrom(1, 2)
                        .fallbackToDestructiveMigrationOnDowngrade()
                        .addMigrations(MIGRATION_3_TO_4)
                        .addMigrations(MIGRATION_4_TO_5)
                        .addMigrations(MIGRATION_5_TO_6)
                        .addMigrations(MIGRATION_6_TO_7)
                        .addMigrations(MIGRATION_7_TO_8(context))
                        .build().also {
                            sdkDatabase = it
                        }
            }
    }

    /**
     * すべてのテーブルのデータを削除します.
     */
    fun clear(context: Context) {
        // Empties every table but keeps the schema; Room refuses this call on the main thread.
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
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)
            if (e is SQLiteDatabaseCorruptException || e is SQLiteFullException) {
                // データベースが壊れたか容量不足の場合、データベースを削除して次回アクセス時に再作成する。
                try {
                    SdkLog.info(TAG, "delete database.")
                    // Closing first releases the open handle before the file is deleted; setting
                    // the field to null makes the next getDB build a fresh database.
                    sdkDatabase?.close()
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

/**
 * Runs no SQL, so a version-3 database reaches version 4 with its data as it was.
 */
private val MIGRATION_3_TO_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
    }
}

private val MIGRATION_4_TO_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // IF EXISTS lets the step succeed whether or not these tables were ever created.
        database.execSQL("DROP TABLE IF EXISTS `HaasGpsTable`")
        database.execSQL("DROP TABLE IF EXISTS `SensorEventTable`")
    }
}

val MIGRATION_5_TO_6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // uuidカラムを追加
        database.execSQL("ALTER TABLE HistoryTable ADD COLUMN uuid TEXT NOT NULL DEFAULT ''")

        // uuid をセットしてあげる
        database.query("SELECT historyId FROM `HistoryTable`").use { cursor ->
            if (cursor.moveToFirst()) {
                // Gives each existing row its own random UUID in place of the shared empty default
                // from the ALTER; with no rows, moveToFirst returns false and the loop is skipped.
                do {
                    val id = cursor.getLong(0)
                    val uuid = UUID.randomUUID().toString()
                    database.execSQL(
                        "UPDATE `HistoryTable` SET uuid = ? WHERE historyId = ?",
                        arrayOf<Any>(uuid, id)
                    )
                } while (cursor.moveToNext())
            }
        }
    }
}

val MIGRATION_6_TO_7 = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // 以前のテーブルは drop して再度作成
        database.execSQL("DROP TABLE IF EXISTS `BleTable`")
        // Recreated with the composite key and a cascading foreign key; any BLE rows stored before
        // version 7 are lost by the drop above.
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `BleTable` (
                `historyId` INTEGER NOT NULL,
                `name` TEXT NOT NULL,
                `address` TEXT NOT NULL,
                `rssi` INTEGER NOT NULL,
                `adv` TEXT NOT NULL,
                `timestamp` INTEGER NOT NULL,
            PRIMARY KEY(`historyId`, `address`),
            FOREIGN KEY(`historyId`) REFERENCES `history`(`history_id`) ON UPDATE NO ACTION ON DELETE CASCADE )
        """
        )
    }
}

fun MIGRATION_7_TO_8(context: Context) = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // 今まで保持していた storevisit のファイルは削除する
        SdkLog.debug("DBExecutorMigration", "migrate storevisit. 7 -> 8")
        // By this point RENAME_7_TO_8 has already copied these files, so deleting the old names
        // leaves the database Room is migrating untouched.
        val dbPath = context.applicationInfo.dataDir

        listOf(
            File("$dbPath/databases/storevisit"),
            File("$dbPath/databases/storevisit-shm"),
            File("$dbPath/databases/storevisit-wal")
        ).forEach { file ->
            if (file.exists()) {
                SdkLog.debug("DBExecutorMigration", "deleted past files. ${file.path}")
                file.delete()
            }
        }
    }
}

/**
 * Copies only while the new main file is absent, so it acts once; e.g. with storevisit and
 * storevisit-wal present, both are copied and the missing -shm is skipped. copyTo without
 * overwrite throws FileAlreadyExistsException if a target already exists.
 */
@Throws(FileAlreadyExistsException::class, NoSuchFileException::class)
fun RENAME_7_TO_8(context: Context) {
    SdkLog.debug("DBExecutorMigration", "rename storevisit. 7 -> 8")
    val dbPath = context.applicationInfo.dataDir
    if (!File("$dbPath/databases/HaasSdkStorevisit").exists()) {
        File("$dbPath/databases/storevisit").let { file ->
            if (file.exists()) file.copyTo(File("$dbPath/databases/HaasSdkStorevisit"))
        }
        File("$dbPath/databases/storevisit-shm").let { file ->
            if (file.exists()) file.copyTo(File("$dbPath/databases/HaasSdkStorevisit-shm"))
        }
        File("$dbPath/databases/storevisit-wal").let { file ->
            if (file.exists()) file.copyTo(File("$dbPath/databases/HaasSdkStorevisit-wal"))
        }
    }
}
