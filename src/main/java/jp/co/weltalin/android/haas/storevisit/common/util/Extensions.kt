/*
 * Small conversions that build per-id predicted-state rows for the area and polygon tables from a
 * GPS row, and copy a platform Location into GpsData.
 */
package jp.co.weltalin.android.haas.storevisit.common.util

import android.location.Location

import jp.co.weltalin.android.haas.storevisit.predict.area.data.database.PredictStateAreaTable
import jp.co.weltalin.android.haas.storevisit.predict.common.data.PredictState
import jp.co.weltalin.android.haas.storevisit.predict.common.data.database.GpsTable
import jp.co.weltalin.android.haas.storevisit.predict.common.model.GpsData
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database.PredictStatePolygonTable

/**
 * Reuses the GPS row's id, so the state row is keyed to that same GPS record.
 */
internal fun GpsTable.stateAreaPredicted() = PredictStateAreaTable(id, PredictState.PREDICTED)

internal fun GpsTable.statePolygonPredicted() = PredictStatePolygonTable(id, PredictState.PREDICTED)

/**
 * Arguments are positional, so this order must match the GpsData constructor: time, latitude,
 * longitude, accuracy, altitude, speed.
 */
internal fun Location.toGpsData() = GpsData(time, latitude, longitude, accuracy, altitude, speed)
