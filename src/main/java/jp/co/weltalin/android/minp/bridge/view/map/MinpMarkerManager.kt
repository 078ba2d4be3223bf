/*
 * Tracks the markers a mini program places on its map. Each coordinate maps to one beacon kept in
 * a single FigureGroup, so the map can draw them together. Selecting a coordinate gives its beacon
 * a larger icon and resets the previous selection to normal size. The location marker is built
 * separately and never enters the group.
 */
package jp.co.weltalin.android.minp.bridge.view.map

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import jp.co.weltalin.android.maps.LatLng
import jp.co.weltalin.android.maps.figure.FigureGroup
import jp.co.weltalin.android.maps.figure.MarkerBeacon
import jp.co.weltalin.android.minp.bridge.model.request.MapAddMarkersRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapLatLng
import jp.co.weltalin.android.minp.bridge.model.request.MapSelectMarkerRequest

/**
 * The markers a mini program put on its map, one of them selected.
 */
internal interface MarkerManager {
    fun addMarkers(request: MapAddMarkersRequest)
    fun markerGroup(): FigureGroup
    fun clearMarkers()
    fun isSelected(request: MapSelectMarkerRequest): Boolean
    fun selectMarker(request: MapSelectMarkerRequest): MarkerBeacon
    fun createLocationMarker(location: Location): MarkerBeacon
}

/**
 * Keeps the markers in one group; the selected marker gets the larger icon.
 */
internal class MinpMarkerManager(private val resources: Resources) : MarkerManager {
    private val group = FigureGroup()
    /**
     * Keyed by the data-class coordinate, so a point added twice reuses its beacon.
     */
    private val markers = mutableMapOf<MapLatLng, MarkerBeacon>()
    /**
     * Only one point is selected at a time; clearMarkers resets it.
     */
    private var selected: MapLatLng? = null

    private fun icon(dp: Int, color: Int): Bitmap {
        // Rounded down and clamped to at least 1 px; 16dp at density 1.5 gives 24 px.
        val size = (dp * resources.displayMetrics.density).toInt().coerceAtLeast(1)
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also {
            Canvas(it).drawCircle(size / 2f, size / 2f, size / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color })
        }
    }

    /**
     * The beacon is added to the group only when it is first created, so repeated adds never
     * duplicate figures.
     */
    private fun marker(point: MapLatLng) = markers.getOrPut(point) {
        MarkerBeacon(LatLng(point.latitude, point.longitude), icon(16, Color.RED)).also { group.figures += it }
    }

    override fun addMarkers(request: MapAddMarkersRequest) {
        request.req.coordinates.forEach { marker(it) }
        // Applied after all coordinates are added, so a selected point already in the list reuses
        // its beacon.
        request.req.selected?.let { select(it) }
    }

    override fun markerGroup() = group

    override fun clearMarkers() {
        markers.clear()
        group.figures.clear()
        selected = null
    }

    override fun isSelected(request: MapSelectMarkerRequest) = selected == request.req.coordinate

    override fun selectMarker(request: MapSelectMarkerRequest): MarkerBeacon = select(request.req.coordinate)

    private fun select(point: MapLatLng): MarkerBeacon {
        // The previous selection goes back to the 16dp icon before the new one grows to 24dp.
        selected?.let { markers[it]?.icon = icon(16, Color.RED) }
        selected = point
        // Selecting a point that was never added creates its marker and puts it into the group.
        return marker(point).also { it.icon = icon(24, Color.RED) }
    }

    override fun createLocationMarker(location: Location) =
        MarkerBeacon(LatLng(location.latitude, location.longitude), icon(14, Color.BLUE))
}
