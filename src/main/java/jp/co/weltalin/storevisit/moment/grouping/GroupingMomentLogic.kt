/*
 * Splits a sequence of measured points into moments, which are runs of consecutive points whose
 * Wi-Fi scans stay similar. generateMoment filters each point's scan to globally administered
 * BSSIDs, scores every adjacent pair with calcSim, then walks those scores. A run grows while a
 * score reaches simThreshold and closes when a score falls short. Moments hold the original,
 * unfiltered points.
 */
package jp.co.weltalin.storevisit.moment.grouping

import jp.co.weltalin.storevisit.moment.common.entity.Moment
import jp.co.weltalin.storevisit.moment.common.entity.Point
import jp.co.weltalin.storevisit.moment.common.entity.Wifi
import jp.co.weltalin.storevisit.moment.common.entity.WifiSetObject
import jp.co.weltalin.storevisit.moment.common.function.divOrZero
import jp.co.weltalin.storevisit.moment.common.function.filterGlobalAddress
import jp.co.weltalin.storevisit.moment.common.function.intersect
import jp.co.weltalin.storevisit.moment.common.function.tweakRssi

class GroupingMomentLogic: Grouping {
    companion object{
        private const val withInRssi = 11.0
        private const val simThreshold = 0.38
        const val lenThreshold = 2
    }

    enum class ActivityType(val activity: String){
        WALKING("WALKING"),RUNNING("RUNNING"), IN_VEHICLE("IN_VEHICLE"), ON_BICYCLE("ON_BICYCLE"), STILL("STILL"), ON_FOOT("ON_FOOT"), UNKNOWN("UNKNOWN")
    }
    /**
     * 2つの測位間でのWifiの類似度を出す
     */
    internal fun calcSim(wifiListA: List<Wifi>, wifiListB: List<Wifi>): Double {
        // Dice-style score 2·matches/(|A|+|B|) on rescaled RSSI: 3 and 4 readings with 2 matches
        // give 4/7 ≈ 0.57, and two empty scans give 0.
        val wo1: List<WifiSetObject> = wifiListA.map { wifi ->
            WifiSetObject(wifi.bssid, tweakRssi(wifi.rssi))
        }
        val wo2: List<WifiSetObject> = wifiListB.map { wifi ->
            WifiSetObject(wifi.bssid, tweakRssi(wifi.rssi))
        }
        return  divOrZero(
            (wo1.intersect(wo2, withInRssi).count()) * 2,
            (wo1.count() + wo2.count())
        )
    }

    override fun generateMoment(measurement: List<Point>): List<Moment> {
        // all is true on an empty list, so empty input also ends here.
        if (measurement.all { it.activity == ActivityType.IN_VEHICLE.activity || it.activity == ActivityType.ON_BICYCLE.activity }) {
            return emptyList()
        }
            // 各測位点のwifiリストの類似度を計算する
            if (measurement.isEmpty()) {
                return emptyList()
            }

            val filterMeasurementList: List<Point> = measurement.map {
                it.copy(wifi = it.wifi.filterGlobalAddress())
            }


            // Only its size, one less than the point count, is used; it indexes each adjacent pair
            // (i, i+1).
            val wifiListList: List<List<Wifi>> = run {
                val a: MutableList<List<Wifi>> = mutableListOf()
                filterMeasurementList.forEachIndexed { index, p ->
                    if (index+1 != filterMeasurementList.size){ a.add(p.wifi)}
                }
                a
            }

            val sim: List<Double> = wifiListList.mapIndexed{ i, _ ->
                calcSim(filterMeasurementList[i].wifi, filterMeasurementList[i+1].wifi)
            }

            var nowMomentPoints: MutableList<Point> = mutableListOf(measurement.first())
            // Scores [0.5, 0.5, 0.1, 0.6] over p0..p4: p1 and p2 join, then 0.1 closes [p0,p1,p2]
            // as a moment because it has more than lenThreshold points. p3 starts a new run and p4
            // joins it. A shorter run that breaks is discarded.
            return sim.mapIndexed { idx, i ->
                when {
                    simThreshold <= i -> {
                        nowMomentPoints.add(measurement[idx+1])
                        null
                    }
                    lenThreshold < nowMomentPoints.size -> {
                        run {
                            val res = Moment(nowMomentPoints)
                            nowMomentPoints = mutableListOf(measurement[idx+1])
                            res
                        }

                    }
                    else -> { nowMomentPoints = mutableListOf(measurement[idx+1]); null }
                }.let {
                    // The last run needs only two points and replaces whatever the final step
                    // returned; a single point gives no scores and so no moments.
                    if(idx == (sim.lastIndex) && nowMomentPoints.size >= 2) {
                        Moment(nowMomentPoints)
                    } else {
                        it
                    }
                }
            }.filterNotNull()
        }

}
