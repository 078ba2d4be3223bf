/*
 * Screens a GPS fix before prediction and returns the first failing check, in this order: accuracy
 * outside 0 to 30 inclusive, estimated speed from the previous fix at or above the threshold, then
 * closeness to any Myspot. If every check passes, it returns Available.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import jp.co.weltalin.android.haas.storevisit.predict.common.model.GpsData
import jp.co.weltalin.android.haas.storevisit.predict.logging.model.Myspot
import jp.co.weltalin.android.haas.storevisit.predict.polygon.util.CoordinateUtil
import kotlin.math.abs

/**
 * 位置情報の検証を行う
 */
class ValidateLocationRepository {
    companion object {
        private const val MIN_ACCURACY = 0.0
        private const val MAX_ACCURACY = 30.0
        // 高速移動とみなす速度の閾値
        private const val FAST_MOVEMENT_THRESHOLD = 6.33
    }

    sealed class ValidateResult {
        object Available : ValidateResult()
        object InvalidAccuracy : ValidateResult()
        data class FastMovement(val speed: Float) : ValidateResult()
        object Myspot : ValidateResult()
    }

    private fun isLocatedInMyspot(location: GpsData, myspotList: List<Myspot>): Boolean {
        return myspotList.any {
            val distance = CoordinateUtil.distanceBetween(
                    location.lat, location.lng, it.lat, it.lng
            )
            // The check is inclusive, so a fix exactly at a spot's threshold distance counts as
            // inside. An empty list never matches.
            distance <= it.threshold
        }
    }

    /**
     * Uses the absolute time gap, so argument order does not matter. Equal timestamps give
     * infinity, which always counts as fast movement.
     */
    private fun predictSpeed(gps1: GpsData, gps2: GpsData): Float {
        val timeDiff = gps2.time - gps1.time
        val timeDiffAbs = abs(timeDiff)
        if (timeDiffAbs == 0L) {
            // 0除算を避けるために最大の値を返す
            return Float.POSITIVE_INFINITY
        }
        return CoordinateUtil.distanceBetween(gps1.lat, gps1.lng, gps2.lat, gps2.lng) * 1000 / timeDiffAbs
    }

    fun validate(
        location: GpsData,
        lastLocation: GpsData?,
        myspotList: List<Myspot>
    ): ValidateResult {
        // A NaN accuracy also fails this range check.
        if (location.accuracy !in MIN_ACCURACY..MAX_ACCURACY) {
            return ValidateResult.InvalidAccuracy
        }
        // Without a previous fix, the speed check is skipped entirely.
        if (lastLocation != null) {
            val speed = predictSpeed(lastLocation, location)
            if (speed >= FAST_MOVEMENT_THRESHOLD) {
                return ValidateResult.FastMovement(speed)
            }
        }
        if (isLocatedInMyspot(location, myspotList)) {
            return ValidateResult.Myspot
        }
        return ValidateResult.Available
    }
}
