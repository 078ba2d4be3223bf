package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import android.content.Context
import android.view.View

/**
 * The user's choice about sending Mapbox telemetry (on unless opted out), kept on the device and
 * read by the map's owner.
 */
object MapTelemetry {
    private const val PREFERENCES = "mapbox_telemetry"
    private const val KEY_ENABLED = "enabled"

    private fun preferences(view: View) = view.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun isEnabled(mapView: View): Boolean = preferences(mapView).getBoolean(KEY_ENABLED, true)

    fun update(mapView: View, isOptOut: Boolean) {
        preferences(mapView).edit().putBoolean(KEY_ENABLED, !isOptOut).apply()
    }
}
