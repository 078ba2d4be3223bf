/*
 * Converts the ContentValues given to insert into the Room entity.
 */
@file:JvmName("PoiShapeInfoTableKt")

package jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database

import android.content.ContentValues

/**
 * Every column is non-null, so the null from any missing key makes this conversion throw.
 */
internal fun ContentValues.toPoiShapeInfoTable(): PoiShapeInfoTable =
    PoiShapeInfoTable(
        getAsString(PoiShapeInfo.LAT),
        getAsString(PoiShapeInfo.LNG),
        getAsString(PoiShapeInfo.FILE_PATH),
        getAsLong(PoiShapeInfo.UPDATE_TIME),
        getAsString(PoiShapeInfo.LAST_MODIFIED),
        getAsLong(PoiShapeInfo.LENGTH)
    )
