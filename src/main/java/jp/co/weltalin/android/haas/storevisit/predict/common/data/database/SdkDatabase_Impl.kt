/*
 * Supplies the open helper, invalidation tracker and DAOs that Room asks a RoomDatabase subclass
 * for. createOpenHelper wraps a RoomOpenHelper at schema version 7. Its delegate creates the four
 * tables on a new file, drops them on a destructive migration, and stores the database handle on
 * open. Schema validation always reports a match. Each DAO is created lazily, once per instance,
 * and works through this database.
 */
package jp.co.weltalin.android.haas.storevisit.predict.common.data.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database.PoiShapeInfoDao
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database.PoiShapeInfoDao_Impl

/**
 * Room's implementation of SdkDatabase (version 7), written by hand in the form Room generates
 * (no Room processor runs in this build).
 */
internal class SdkDatabase_Impl : SdkDatabase() {

    private val gpsDao by lazy { GpsDao_Impl(this) }
    private val poiShapeInfoDao by lazy { PoiShapeInfoDao_Impl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(7) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // Creates the tables, the lat index, and Room's master table holding the identity
                // hash that RoomOpenHelper checks on later opens.
                TABLES.forEach { db.execSQL(it) }
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_poishapeinfo_lat` ON `poishapeinfo` (`lat`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                NAMES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
                // mCallbacks are the callbacks registered on the Room builder; each hears of the
                // destructive migration after the drop.
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // Stores the handle before the tracker is initialised and before the callbacks
                // run, so both already see an open database.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) = Unit

            override fun onPostMigrate(db: SupportSQLiteDatabase) = Unit

            // Always valid, so a file whose tables differ from TABLES is opened as it is rather
            // than rejected.
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
                RoomOpenHelper.ValidationResult(true, null)
        }, IDENTITY_HASH, IDENTITY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    /**
     * Gets the four table names and no shadow tables or views, so it tracks writes to exactly
     * these tables.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(), HashMap(), *NAMES)

    /**
     * Empties every table in one transaction without dropping any; room_master_table is not in
     * NAMES, so the identity hash stays.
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

    override fun getGpsDao(): GpsDao = gpsDao

    override fun getPoiShapeInfoDao(): PoiShapeInfoDao = poiShapeInfoDao

    private companion object {
        /**
         * Stored in room_master_table and passed as both the identity and the legacy hash;
         * changing it makes existing files fail RoomOpenHelper's identity check.
         */
        const val IDENTITY_HASH = "haas-predict-edge-v7"
        /**
         * Used by dropAllTables, clearAllTables and the invalidation tracker; no foreign keys link
         * these tables, so their order does not matter.
         */
        val NAMES = arrayOf("gps", "poishapeinfo", "PredictStatePolygonTable", "PredictStateAreaTable")
        /**
         * gps ids are AUTOINCREMENT, so a deleted fix's id is never reused by a new fix;
         * poishapeinfo is keyed on its lat and lng pair.
         */
        val TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS `gps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL, `createtime` INTEGER NOT NULL, `dbcreatetime` INTEGER NOT NULL, `sendtime` INTEGER, `source` TEXT NOT NULL, `app_state` TEXT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `poishapeinfo` (`lat` TEXT NOT NULL, `lng` TEXT NOT NULL, `path` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, `lastModified` TEXT NOT NULL, `length` INTEGER NOT NULL, PRIMARY KEY(`lat`, `lng`))",
            "CREATE TABLE IF NOT EXISTS `PredictStatePolygonTable` (`gps_id` INTEGER NOT NULL, `state` INTEGER NOT NULL, PRIMARY KEY(`gps_id`))",
            "CREATE TABLE IF NOT EXISTS `PredictStateAreaTable` (`gps_id` INTEGER NOT NULL, `state` INTEGER NOT NULL, PRIMARY KEY(`gps_id`))",
        )
    }
}
