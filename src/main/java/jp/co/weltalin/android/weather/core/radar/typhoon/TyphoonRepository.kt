package jp.co.weltalin.android.weather.core.radar.typhoon

import jp.co.weltalin.android.weather.feature.radar.impl.model.TyphoonInfo

interface TyphoonRepository {
    /** The active typhoons; null when there is none. */
    suspend fun detail(): Result<TyphoonInfo?>
}
