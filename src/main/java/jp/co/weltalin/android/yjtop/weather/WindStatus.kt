/*
 * Pairs an index with a point wind, index first, as Pair<Int, PointWind>.
 */
package jp.co.weltalin.android.yjtop.weather

import jp.co.weltalin.android.yjtop.domain.model.weather.wind.PointWind

internal suspend inline fun WindViewModel.windStatus(index: Int, wind: PointWind) = index to wind
