/*
 * Asks the radar view model to move to the current location.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

internal suspend fun finePermissionRequesterAction(

    delegate: RadarActivityDelegateImpl

) {

    delegate.getRadarViewModel().sendGoCurrentLocation()

}
