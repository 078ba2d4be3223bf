package jp.co.weltalin.android.haas.agoop.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The network-quality logging database: the measurements waiting to be sent (agoop_dsb_table); the
 * older agoop_table stays in the schema for rows of earlier versions.
 */
@Suppress("DEPRECATION")
@Database(version = 4, entities = [AgoopTable::class, AgoopDsbTable::class], exportSchema = false)
internal abstract class SdkDatabase : RoomDatabase() {
    abstract val agoopDsbDao: AgoopDsbDao
}
