/*
 * Estimates which POI shape a GPS fix most likely lies in. predict parses each shape's WKT keyed
 * by gid and reports EventInvalidWKT when any fail. It then approximates the accuracy circle as a
 * polygon and intersects it with every shape. The score is the largest overlap divided by the
 * circle's area, capped at 1.0.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import jp.co.weltalin.android.haas.core.extension.filterNotNullValues
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.polygon.geometry.SvGeometry
import jp.co.weltalin.android.haas.storevisit.polygon.geometry.SvPoint
import jp.co.weltalin.android.haas.storevisit.polygon.geometry.SvWktReader
import jp.co.weltalin.android.haas.storevisit.polygon.model.GpsData
import jp.co.weltalin.android.haas.storevisit.polygon.model.PoiShapeData
import jp.co.weltalin.android.haas.storevisit.polygon.model.PredictResult
import java.io.IOException
import java.text.ParseException
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

internal class PredictionRepository(
    private val state: HaasSdkSvState,
) {
    @Throws(IOException::class, ParseException::class)
    private fun createCirclePolygon(data: GpsData): SvGeometry {
        // Longitude is x and latitude is y.
        val point = SvPoint(data.lng, data.lat) // (Longitude, Latitude)

        // 精度を半径とする円のポリゴン作成
        val raidusKm = data.accuracy * 0.001

        // Converts the radius to degrees of longitude, one degree spanning about 111.32 km times
        // cos(latitude). Example: 100 m at latitude 60° gives 0.1 / (0.5 × 111.32) ≈ 0.0018°.
        val point2km: Double = raidusKm / (Math.abs(Math.cos(point.y * Math.PI / 180)) * 111.32)
        // Uses 110.574 km per degree of latitude; 0.1 km is about 0.000904°.
        val point3km: Double = raidusKm / 110.574

        // The inclusive range gives 9 points, and the last one at angle 2π repeats the first, so
        // the WKT ring is closed.
        val coords = (0..CIRCLE_POINT_NUM).map { i ->
            val angle = i.toDouble() / CIRCLE_POINT_NUM * (2 * PI)
            val a = cos(angle) * point2km
            val b = sin(angle) * point3km
            SvPoint(point.x + a, point.y + b)
        }

        // Locale.ROOT keeps '.' as the decimal separator for the WKT parser, with six decimals per
        // coordinate.
        val coordinates = coords.joinToString(",") {
            String.format(Locale.ROOT, "%.6f", it.x) + " " + String.format(Locale.ROOT, "%.6f", it.y)
        }
        val wkt = "POLYGON(($coordinates))"

        return SvWktReader.read(wkt)
    }

    fun predict(gps: GpsData, poiShapeData: List<PoiShapeData>): PredictResult? {
        // gidをkey、geometryをvalueとするmap
        val shapeMap = poiShapeData.map { it.gid to runCatching { SvWktReader.read(it.shape) }.getOrNull() }.toMap().filterNotNullValues()
        if (shapeMap.size < poiShapeData.size) {
            state.changeStatus(SvPolygonStatusType.EventInvalidWKT)
        }
        return try {
            // 円のポリゴン作成
            val circlePolygon = createCirclePolygon(gps)
            // 重なる領域を計算
            val intersectionMap = shapeMap.mapValues { (_, shapeGeom) -> shapeGeom.intersection(circlePolygon) }
            // 重なりが最大のshapeを取得
            val maxEntry = intersectionMap.maxByOrNull { it.value.area }
            // With no shapes or no overlap, it returns an empty gid with score 0.0, whereas null
            // signals an exception.
            if (maxEntry != null && maxEntry.value.area != 0.0) {
                PredictResult(
                    likelyStoreGid = maxEntry.key,
                    score = (maxEntry.value.area / circlePolygon.area).coerceAtMost(1.0)
                )
            } else {
                PredictResult("", 0.0)
            }
        } catch (e: Throwable) {
            // Any failure in building, intersecting or measuring ends in null.
            SdkLog.debug(TAG, "error in predict.", e)
            null
        }
    }

    companion object {
        private const val TAG = "PredictionRepository"
        private const val CIRCLE_POINT_NUM = 8
    }
}
