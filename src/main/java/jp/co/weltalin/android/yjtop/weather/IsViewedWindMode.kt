/*
 * Returns true only when both wind and mesh are non-null and wind is not PointWind.EMPTY.
 */
package jp.co.weltalin.android.yjtop.weather

import jp.co.weltalin.android.yjtop.domain.model.weather.wind.PointWind
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindMesh

internal suspend inline fun WindViewModel.isViewedWindMode(wind: PointWind?, mesh: WindMesh?): Boolean {
    if (wind == null) return false
    if (mesh == null) return false
    // A non-null but EMPTY wind still gives false, even when mesh is set.
    if (wind == PointWind.EMPTY) return false
    return true
}
