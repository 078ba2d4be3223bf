/*
 * Classifies a new Location against the last stored GpsData: accuracy outside 0 to 100 is rejected
 * first, then a matching timestamp marks a duplicate, otherwise it is usable.
 */
package jp.co.weltalin.android.haas.storevisit.predict.common.data

import android.location.Location
import jp.co.weltalin.android.haas.storevisit.predict.common.model.GpsData

class ValidateLocationRepository {

  enum class ValidateResult {
    Available,
    InvalidAccuracy,
    Duplicate,
  }

  companion object {
    private const val MIN_ACCURACY: Double = 0.0
    private const val MAX_ACCURACY: Double = 100.0
  }

  fun validate(location: Location, lastLocation: GpsData?): ValidateResult {

    // Both bounds are inclusive, so 0.0 and 100.0 pass. An accuracy of 100.5 gives InvalidAccuracy
    // even when the time also matches.
    if (location.accuracy !in MIN_ACCURACY..MAX_ACCURACY) {
      // 取得位置情報に付属する accuracy が0<=x<=100以外の場合は、不正な値とする
      return ValidateResult.InvalidAccuracy
    }

    // 取得した位置情報が以前DBに保存された位置情報と重複しているか確認する
    if (lastLocation != null && location.time == lastLocation.time) {
      return ValidateResult.Duplicate
    }
    return ValidateResult.Available
  }
}
