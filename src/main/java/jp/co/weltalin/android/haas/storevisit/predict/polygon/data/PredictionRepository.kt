/*
 * Picks the store polygon that overlaps most with a GPS fix. Each POI's WKT shape is parsed and
 * intersected with an octagon that approximates the fix's accuracy circle, and the largest overlap
 * wins. Parse failures change the shared SDK state, and any geometry error makes predict return
 * null.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import jp.co.weltalin.android.haas.core.extension.filterNotNullValues
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.predict.common.model.GpsData
import jp.co.weltalin.android.haas.storevisit.predict.polygon.geometry.SvGeometry
import jp.co.weltalin.android.haas.storevisit.predict.polygon.geometry.SvPoint
import jp.co.weltalin.android.haas.storevisit.predict.polygon.geometry.SvWktReader
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PoiShapeData
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PredictResult
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import java.util.Locale

internal class PredictionRepository(private val state: HaasSdkSvState) {
    companion object {
        private const val TAG = "PredictionRepository"
        private const val CIRCLE_POINT_NUM = 8
    }

    /**
     * Builds a closed nine-vertex ring around the fix, where the ninth vertex repeats the first.
     * The east-west offset is divided by the cosine of latitude so the shape stays round on the
     * ground. For accuracy 20, radiusKm is 0.02.
     */
    private fun createCirclePolygon(gps: GpsData): SvGeometry {
        val point = SvPoint(gps.lng, gps.lat)
        val radiusKm = gps.accuracy * 0.001
        val rc = radiusKm / (111.32 * abs(cos(Math.PI * (point.y) / 180.0)))
        val rt = radiusKm / 110.574

        val newPoints = (0..CIRCLE_POINT_NUM).map { i ->
            val pieSliceAngle = 2.0 * PI * i / CIRCLE_POINT_NUM
            val cx = point.x + rc * cos(pieSliceAngle)
            val cy = point.y + rt * sin(pieSliceAngle)
            SvPoint(cx, cy)
        }.joinToString(",") {
            "%.6f %.6f".format(Locale.ROOT, it.x, it.y)
        }
        return SvWktReader.read("POLYGON(($newPoints))")
    }

    fun predict(gps: GpsData, poiShapeData: List<PoiShapeData>): PredictResult? {
        // Entries are keyed by gid, so a repeated gid keeps only its last shape and also lowers
        // the count checked below.
        val geometries = poiShapeData.associate {
            it.gid to runCatching { SvWktReader.read(it.shape) }.getOrNull()
        }.filterNotNullValues()
        // WKTの変換に失敗したものがあれば状態を変更する
        if (geometries.size < poiShapeData.size) {
            state.changeStatus(SvPolygonStatusType.EventInvalidWKT)
        }

        return runCatching {
            val circleGeometry = createCirclePolygon(gps)
            val geoInCircle = geometries.mapValues { it.value.intersection(circleGeometry) }
            val largestEntry = geoInCircle.maxByOrNull { it.value.area }
            if (largestEntry == null || largestEntry.value.area == 0.0) {
                // WKTが不正かPOIが取得できなかった際はstoreIdは空エントリになる
                PredictResult("", 0.0)
            } else {
                // The intersection cannot exceed the circle, so the cap only absorbs
                // floating-point excess. Ties in maxByOrNull keep the first entry.
                val confidence = minOf(largestEntry.value.area / circleGeometry.area, 1.0)
                PredictResult(largestEntry.key, confidence)
            }
        }.onFailure {
            SdkLog.debug(TAG, "error in predict.", it)
        }.getOrNull()
    }
}
