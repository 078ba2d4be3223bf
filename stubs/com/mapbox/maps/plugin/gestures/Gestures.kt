// Stand-in for the Mapbox Maps SDK v11 gestures plugin (served by no registry): keeps its settings and the map's
// click listeners; [performClick] hands a tapped point to them as a touch would.
package com.mapbox.maps.plugin.gestures

import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ScreenCoordinate
import java.util.WeakHashMap

class GesturesSettings {
    private var point: ScreenCoordinate? = null

    val focalPoint: ScreenCoordinate? get() = point

    fun setFocalPoint(point: ScreenCoordinate?) {
        this.point = point
    }
}

class GesturesPlugin {
    val settings = GesturesSettings()

    fun updateSettings(block: GesturesSettings.() -> Unit) = settings.block()
}

fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

private val plugins = WeakHashMap<MapView, GesturesPlugin>()
private val clickListeners = WeakHashMap<MapboxMap, MutableList<OnMapClickListener>>()

val MapView.gestures: GesturesPlugin get() = plugins.getOrPut(this) { GesturesPlugin() }

fun MapboxMap.addOnMapClickListener(listener: OnMapClickListener) {
    clickListeners.getOrPut(this) { mutableListOf() } += listener
}

/** A tap on [point]: listeners are asked in turn until one consumes it. */
fun MapboxMap.performClick(point: Point): Boolean = clickListeners[this].orEmpty().toList().any { it.onMapClick(point) }
