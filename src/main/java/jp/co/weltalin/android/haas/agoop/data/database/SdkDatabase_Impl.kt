/*
 * Supplies the open helper Room uses for the agoop database. A RoomOpenHelper delegate creates
 * both tables and Room's master table stamped with a fixed identity hash, drops them on a
 * destructive migration, and on open stores the database and starts the invalidation tracker.
 * Schema validation always reports success, so columns that differ from TABLES are not caught
 * here. The DAO is built lazily, once per database instance.
 */
package jp.co.weltalin.android.haas.agoop.data.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * Room's implementation of the agoop SdkDatabase (version 4), written by hand in the form Room
 * generates (no Room processor runs in this build).
 */
internal class SdkDatabase_Impl : SdkDatabase() {

    /**
     * lazy gives one DAO per database instance, created on first access.
     */
    override val agoopDsbDao: AgoopDsbDao by lazy { AgoopDsbDao_Impl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Version 4 is the version the file is opened at; it matches the version in SdkDatabase's
        // @Database annotation.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(4) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                TABLES.forEach { db.execSQL(it) }
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Room keeps the hash in a single fixed row of its master table. The same
                // IDENTITY_HASH is passed below as both the identity and the legacy hash, so a
                // file created here checks against it on open.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                // Drops every table in NAMES, including the older agoop_table, and then notifies
                // the registered callbacks. room_master_table is left in place.
                NAMES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The database is stored and the tracker is started before the app's own onOpen
                // callbacks run.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) = Unit

            override fun onPostMigrate(db: SupportSQLiteDatabase) = Unit

            // Always valid, so a changed table definition needs a version change rather than
            // relying on validation to detect it.
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
                RoomOpenHelper.ValidationResult(true, null)
        }, IDENTITY_HASH, IDENTITY_HASH)
        // The file is named by config.name and opened through whichever factory the configuration
        // carries.
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(), HashMap(), *NAMES)

    /**
     * Empties both tables in one transaction. If any DELETE throws, the finally block ends the
     * transaction without marking it successful, so neither table is cleared.
     */
    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            NAMES.forEach { db.execSQL("DELETE FROM `$it`") }
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    private companion object {
        const val IDENTITY_HASH = "haas-agoop-v4"
        val NAMES = arrayOf("agoop_table", "agoop_dsb_table")
        /**
         * NAMES, TABLES and the entity classes must stay in step, because validation does not
         * compare them.
         */
        val TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS `agoop_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sig_type` TEXT NOT NULL, `encoded` TEXT NOT NULL, `data` TEXT NOT NULL, `time` INTEGER NOT NULL, `key_version` TEXT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `agoop_dsb_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dataset` TEXT NOT NULL, `sdk_version` TEXT NOT NULL, `encoded` TEXT NOT NULL, `data` TEXT NOT NULL, `service_key` TEXT NOT NULL, `time` INTEGER NOT NULL, `key_version` TEXT NOT NULL)",
        )
    }
}
