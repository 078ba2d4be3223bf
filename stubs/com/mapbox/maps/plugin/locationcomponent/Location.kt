// Stand-in for the Mapbox Maps SDK v11 location component plugin (served by no registry): keeps the settings it
// is given; nothing is drawn.
package com.mapbox.maps.plugin.locationcomponent

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.LocationPuck2D
import java.util.WeakHashMap

class LocationComponentSettings {
    var enabled = false
    var locationPuck: LocationPuck2D = LocationPuck2D()
    var showAccuracyRing = false
    var accuracyRingColor = 0
    var accuracyRingBorderColor = 0
}

class LocationComponentPlugin {
    val settings = LocationComponentSettings()

    fun updateSettings(block: LocationComponentSettings.() -> Unit) = settings.block()
}

private val plugins = WeakHashMap<MapView, LocationComponentPlugin>()

val MapView.location: LocationComponentPlugin get() = plugins.getOrPut(this) { LocationComponentPlugin() }
