package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * Room's implementation of the store-visit logging SdkDatabase (version 5, the schema its entities
 * declare), written by hand in the form Room generates (no Room processor runs in this build).
 * Child rows (Wi-Fi, fix, sensor) go with their history row (foreign keys on).
 */
internal class SdkDatabase_Impl : SdkDatabase() {

    override val historyDao: HistoryDao by lazy { HistoryDao_Impl(this) }
    override val wifiDao: WifiDao by lazy { WifiDao_Impl(this) }
    override val gpsDao: GpsDao by lazy { GpsDao_Impl(this) }
    override val sensorDao: SensorDao by lazy { SensorDao_Impl(this) }
    override val actRecognitionDao: ActRecognitionDao by lazy { ActRecognitionDao_Impl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(5) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                TABLES.forEach { db.execSQL(it) }
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                NAMES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                db.execSQL("PRAGMA foreign_keys = ON")
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) = Unit

            override fun onPostMigrate(db: SupportSQLiteDatabase) = Unit

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
                RoomOpenHelper.ValidationResult(true, null)
        }, IDENTITY_HASH, IDENTITY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(), HashMap(), *NAMES)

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
        const val IDENTITY_HASH = "haas-storevisit-logging-v5"
        val NAMES = arrayOf("history", "tb_wifi", "GpsTable", "tb_sensor", "ActRecognitionTable")
        private const val CHILD_OF_HISTORY =
            "FOREIGN KEY(`historyId`) REFERENCES `history`(`history_id`) ON UPDATE CASCADE ON DELETE CASCADE"
        val TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS `history` (`history_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `timeline_id` INTEGER, `create_time` INTEGER NOT NULL, `send_time` INTEGER)",
            "CREATE TABLE IF NOT EXISTS `tb_wifi` (`historyId` INTEGER NOT NULL, `ssid` TEXT NOT NULL, `bssid` TEXT NOT NULL, `rssi` INTEGER NOT NULL, `frequency` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`historyId`, `bssid`), $CHILD_OF_HISTORY)",
            "CREATE TABLE IF NOT EXISTS `GpsTable` (`historyId` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `altitude` REAL NOT NULL, `bearing` REAL NOT NULL, `speed` REAL NOT NULL, `accuracy` REAL NOT NULL, `horizontalAccuracy` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `appState` TEXT NOT NULL, PRIMARY KEY(`historyId`), FOREIGN KEY(`historyId`) REFERENCES `history`(`history_id`) ON UPDATE NO ACTION ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS `tb_sensor` (`historyId` INTEGER NOT NULL, `pressure` REAL, `accelerometerX` REAL, `accelerometerY` REAL, `accelerometerZ` REAL, `magneticX` REAL, `magneticY` REAL, `magneticZ` REAL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`historyId`), $CHILD_OF_HISTORY)",
            "CREATE TABLE IF NOT EXISTS `ActRecognitionTable` (`actRecognitionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activityType` INTEGER NOT NULL, `transitionType` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)",
        )
    }
}
