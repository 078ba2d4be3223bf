/*
 * Represents a moment by the point containing the most BSSIDs that appear at least twice across
 * all its points' scans, counting repeats within one scan too.
 */
package jp.co.weltalin.storevisit.moment.vector

import jp.co.weltalin.storevisit.moment.common.entity.Point

/**
 * point sharing the most BSSIDs that were seen at least twice in the moment
 */
class SelectModeMomentVec : MomentVecAbstract() {
    override fun choosePoint(points: List<Point>): Point? {
        val allBSSIDs = points.map { it.wifi }
            .let {
                val res = mutableListOf<String>()
                it.forEach {
                    res.addAll(it.map { it.bssid })
                }
                res
            }
        val mostFrequentBSSIDs = allBSSIDs.distinct()
            .map { bssid ->
                bssid to allBSSIDs.count { it == bssid }
            }.toMap()
            .filter {
                it.value >= 2
            }.keys.distinct()
        val distancesIndex = points.map {
            it.wifi.map {
                it.bssid
            }
        }.map {
            mostFrequentBSSIDs.intersect(it).count()
        }
        // Ties go to the earliest point; for an empty moment, maxOrNull is null, indexOf gives -1,
        // and the result is null.
        return points.getOrNull(distancesIndex.indexOf(distancesIndex.maxOrNull()))
    }
}
