/*
 * Room entity with one row per lat/lng pair, holding a shape file's path, update time,
 * lastModified and length.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "poishapeinfo",
    primaryKeys = ["lat", "lng"],
    indices = [Index("lat")]
)
internal data class PoiShapeInfoTable(
    var lat: String,
    var lng: String,
    var path: String,
    var updateTime: Long,
    val lastModified: String,
    var length: Long
)
