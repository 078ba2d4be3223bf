/*
 * Room database for the location SDK holding the secured GPS and sensor event tables. Version 4 is
 * reached through the migrations registered in DBExecutor.getDB.
 */
package jp.co.weltalin.android.haas.location.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        SecuredHaasGpsTable::class,
        SensorEventTable::class
    ],
    version = 4,
    exportSchema = false
)
abstract class SdkDatabase : RoomDatabase() {
    abstract fun getSecureHaasGpsDao(): SecureHaasGpsDao
    abstract fun getSensorEventDao(): SensorEventDao
}
