/*
 * Room database holding gps rows, POI shape info and two predict-state tables, with two converter
 * classes registered. DBExecutor.getDB builds and caches the single instance, and execute hands it
 * to each query block.
 */
package jp.co.weltalin.android.haas.storevisit.predict.common.data.database

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database.PoiShapeInfoDao
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database.PoiShapeInfoTable
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database.PredictStatePolygonTable
import jp.co.weltalin.android.haas.storevisit.predict.area.data.database.PredictStateAreaTable
import jp.co.weltalin.android.haas.storevisit.predict.common.data.PredictStateConverter

/**
 * Version 7 is reached from any earlier version through the chained auto-migrations. Steps 2→3 and
 * 5→6 need spec classes. Room auto-migrations need exported schemas, hence exportSchema. Paths not
 * covered fall back to the destructive migration set in getDB.
 */
@Database(
  version = 7,
  entities = [
    GpsTable::class,
    PoiShapeInfoTable::class,
    PredictStatePolygonTable::class,
    PredictStateAreaTable::class,
  ],
  autoMigrations = [
    AutoMigration(from = 1, to = 2),
    AutoMigration(from = 2, to = 3, spec = AutoMigration_2_3::class),
    AutoMigration(from = 3, to = 4),
    AutoMigration(from = 4, to = 5),
    AutoMigration(from = 5, to = 6, spec = AutoMigration_5_6::class),
    AutoMigration(from = 6, to = 7),
  ],
  exportSchema = true,
)
@TypeConverters(StoreVisitTypeConverters::class, PredictStateConverter::class)
internal abstract class SdkDatabase : RoomDatabase() {
  /**
   * Only the gps and POI-shape DAOs are exposed. The two predict-state tables have no accessor in
   * this class.
   */
  abstract fun getGpsDao(): GpsDao

  abstract fun getPoiShapeInfoDao(): PoiShapeInfoDao
}
