package jp.co.weltalin.storevisit.moment.vector

import jp.co.weltalin.storevisit.moment.common.entity.Point
import jp.co.weltalin.storevisit.moment.common.entity.Wifi

/**
 * Last point of the moment, with the RSSI of each BSSID averaged over all points
 * and the most accurate GPS fix.
 */
class AverageMomentVec : MomentVecAbstract() {
    override fun choosePoint(points: List<Point>): Point? {
        // A copy of the moment's last point, so the moment keeps its readings. Null for an empty moment.
        val firstPoint = points.lastOrNull()?.copy() ?: return null
        val wifis = points.map { it.wifi }.let {
            val collection = mutableListOf<Wifi>()
            it.forEach {
                collection.addAll(it)
            }
            collection
        }.groupBy { it.bssid }.map {
            // Average truncates toward zero: -60 and -65 give -62.
            Wifi(it.value.first().ssid, it.value.first().bssid, it.value.map { wifi -> wifi.rssi }.average().toInt(), it.value.first().frequency)
        }
        firstPoint.wifi = wifis
        // Null when no point has GPS.
        firstPoint.gps = points.mapNotNull { it.gps }.minByOrNull { it.accuracy }
        return firstPoint
    }
}
