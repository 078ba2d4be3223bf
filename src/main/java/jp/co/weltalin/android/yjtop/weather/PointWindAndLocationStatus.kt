/*
 * Pairs a point wind with a location status flag, wind first, doing nothing else.
 */
package jp.co.weltalin.android.yjtop.weather

import jp.co.weltalin.android.yjtop.domain.model.weather.wind.PointWind

internal suspend inline fun WindViewModel.pointWindAndLocationStatus(wind: PointWind, locationStatus: Boolean) = wind to locationStatus
