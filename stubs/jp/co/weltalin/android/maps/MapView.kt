// Stand-in for the maker's map SDK (jp.co.weltalin.android.maps), which no registry serves: a
// plain view that keeps the camera, figures and listeners the callers set, and draws nothing.
package jp.co.weltalin.android.maps

import android.content.Context
import android.widget.FrameLayout
import jp.co.weltalin.android.maps.animate.MoveAnimation
import jp.co.weltalin.android.maps.figure.FigureGroup
import jp.co.weltalin.android.maps.figure.FigureObject

data class LatLng(val latitude: Double, val longitude: Double)

/** Told when the map has loaded its map information and can take requests. */
interface MapViewListener {
    fun onMapLoaded(mapView: MapView)
}

class MapController {
    var center = LatLng(0.0, 0.0)
        private set
    var scale = 1.0
        private set

    /** South-west and north-east corners of the visible area (a fixed span around the centre). */
    val boundingLatLngForSearch: List<LatLng>
        get() = listOf(
            LatLng(center.latitude - 0.01 / scale, center.longitude - 0.01 / scale),
            LatLng(center.latitude + 0.01 / scale, center.longitude + 0.01 / scale)
        )

    fun setMapType(type: Int) {}
    fun setZoomLevel(scale: Double) { this.scale = scale }
    fun setCenter(latLng: LatLng) { center = latLng }
    fun animateTo(animation: MoveAnimation) { center = animation.latLng }
    fun setBirdsViewMode(enabled: Boolean) {}
    fun setIndoorVisible(visible: Boolean) {}
    fun setScalebarVisibility(visible: Boolean) {}
    fun enableOnDoubleTouchZommScrollGesture(enabled: Boolean) {}
    fun enableOnRotateGesture(enabled: Boolean) {}
}

open class MapView(context: Context, val appid: String, val mapInfo: String?) : FrameLayout(context) {
    val mapController = MapController()
    val figures = mutableListOf<FigureObject>()
    val figureGroups = mutableListOf<FigureGroup>()
    private val listeners = mutableListOf<MapViewListener>()

    fun setCompassEnabled(enabled: Boolean) {}
    fun setVisibleGuideIcon(visible: Boolean) {}

    /** The listener hears the map loaded once the view is laid out. */
    fun addListener(listener: MapViewListener) {
        listeners += listener
        post { listener.onMapLoaded(this) }
    }

    fun addFigure(figure: FigureObject?) { figure?.let { figures += it } }
    fun removeFigure(figure: FigureObject?) { figure?.let { figures -= it } }
    fun addFigureGroup(group: FigureGroup) { if (group !in figureGroups) figureGroups += group }
    fun removeFigureGroup(group: FigureGroup) { figureGroups -= group }
    fun redraw() { invalidate() }

    open fun onResume() {}
    open fun onPause() {}
    open fun onDestroy() {}
}
