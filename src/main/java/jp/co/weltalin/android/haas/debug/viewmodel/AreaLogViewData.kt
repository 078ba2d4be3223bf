/*
 * Wraps an AreaLog with its display type and mesh codes, and formats its time, coordinates and
 * accuracy as strings for a list row.
 */
package jp.co.weltalin.android.haas.debug.viewmodel

import android.text.format.DateFormat
import jp.co.weltalin.android.haas.storevisit.predict.area.model.AreaLog

data class AreaLogViewData(
    val type: LogType,
    val geoHash: String?,
    val japanMesh: String?,
    internal val areaLog: AreaLog
) {

    val time: String
        get() = DateFormat.format("yyyy/MM/dd HH:mm", areaLog.time).toString()

    val latLng: String
        get() = "${areaLog.lat},${areaLog.lng}"

    val accuracy: String
        get() = areaLog.accuracy.toString()
}
