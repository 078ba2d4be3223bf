/*
 * Room database holding the history, wifi, gps, sensor and activity-recognition tables with one
 * DAO each. HistoryDao's transactional methods receive this instance to reach the other DAOs.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    version = 5,
    entities = [
        HistoryTable::class,
        WifiTable::class,
        GpsTable::class,
        SensorTable::class,
        ActRecognitionTable::class
    ],
    exportSchema = false
)
abstract class SdkDatabase : RoomDatabase() {
    abstract val historyDao: HistoryDao
    abstract val wifiDao: WifiDao
    abstract val gpsDao: GpsDao
    abstract val sensorDao: SensorDao
    abstract val actRecognitionDao: ActRecognitionDao
}
