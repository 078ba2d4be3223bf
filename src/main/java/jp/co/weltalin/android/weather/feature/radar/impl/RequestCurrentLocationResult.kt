/*
 * Fetches the current location from the view model's geolocation repository and returns its Result
 * as is.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import geolocation.CurrentLocation

private suspend inline fun RadarViewModel.requestCurrentLocationResult(): Result<CurrentLocation> {
    return geolocationRepository.requestCurrentLocation()
}
