/*
 * Defines the renames and migrations applied while the location database is built. RENAME_1_TO_2
 * runs before Room builds the database and copies the old "location" files to the
 * "HaasSdkLocation" names. MIGRATION_1_TO_2 then removes the old files. MIGRATION_2_TO_3 adds the
 * secured GPS table with its time index. MIGRATION_3_TO_4 drops the old HaasGpsTable.
 */
@file:JvmName("DBExecutorKt")

package jp.co.weltalin.android.haas.location.data.database

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File
import jp.co.weltalin.android.haas.core.util.SdkLog
import kotlin.io.FileAlreadyExistsException
import kotlin.io.NoSuchFileException
import kotlin.io.copyTo

val MIGRATION_2_TO_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The column names, types and NOT NULL flags mirror SecuredHaasGpsTable's fields, because
        // Room checks the migrated schema against the entity.
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `SecuredHaasGpsTable` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `g` TEXT NOT NULL,
                `acc` REAL NOT NULL,
                `ts` INTEGER NOT NULL,
                `time` INTEGER NOT NULL,
                `keyVersion` TEXT NOT NULL)
        """
        )
        // The name follows Room's index_<table>_<column> pattern, so it matches the time index
        // declared on the entity.
        database.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_SecuredHaasGpsTable_time` ON `SecuredHaasGpsTable` (`time`)"
        )
    }
}

val MIGRATION_3_TO_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // IF EXISTS keeps this migration from failing on a database where the old table is absent.
        database.execSQL("DROP TABLE IF EXISTS `HaasGpsTable`")
    }
}

/**
 * A function rather than a val, because locating the old files needs the Context's data directory.
 */
fun MIGRATION_1_TO_2(context: Context) = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        SdkLog.debug("DBExecutorMigration", "migrate location. 1 -> 2")
        val pastDbFiles = listOf(
            File(context.applicationInfo.dataDir + "/databases/location"),
            File(context.applicationInfo.dataDir + "/databases/location-shm"),
            File(context.applicationInfo.dataDir + "/databases/location-wal")
        )
        // Absent files are skipped. The result of delete is ignored, so a file that cannot be
        // removed stays without any error.
        pastDbFiles.forEach {
            if (it.exists()) {
                SdkLog.debug("DBExecutorMigration", "deleted past files. ${it.path}")
                it.delete()
            }
        }
    }
}

@Throws(
    FileAlreadyExistsException::class,
    NoSuchFileException::class
)
fun RENAME_1_TO_2(context: Context) {
    SdkLog.debug("DBExecutorMigration", "rename location. 1 -> 2")
    val pastDbFiles = arrayOf(
        File(context.applicationInfo.dataDir + "/databases/location"),
        File(context.applicationInfo.dataDir + "/databases/location-shm"),
        File(context.applicationInfo.dataDir + "/databases/location-wal")
    )
    val newDbFiles = arrayOf(
        File(context.applicationInfo.dataDir + "/databases/HaasSdkLocation"),
        File(context.applicationInfo.dataDir + "/databases/HaasSdkLocation-shm"),
        File(context.applicationInfo.dataDir + "/databases/HaasSdkLocation-wal")
    )
    // Copying only when the new main file is absent stops repeated getDB builds from overwriting a
    // live database. copyTo without overwrite throws FileAlreadyExistsException if a -shm or -wal
    // target already exists.
    if (!newDbFiles[0].exists()) {
        pastDbFiles.zip(newDbFiles).forEach { (past, new) ->
            if (past.exists()) {
                // Copies rather than moves, so the old files remain until MIGRATION_1_TO_2 deletes
                // them.
                past.copyTo(new)
            }
        }
    }
}
