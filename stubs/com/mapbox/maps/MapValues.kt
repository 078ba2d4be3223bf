// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, served by no registry): the plain values the radar
// code passes to the map, and the custom-layer contract (the stand-in never calls a host: nothing is drawn).
package com.mapbox.maps

import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import com.mapbox.bindgen.DataRef
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point

data class ScreenCoordinate(val x: Double, val y: Double)

data class CoordinateBounds(val southwest: Point, val northeast: Point) {
    fun south() = southwest.latitude()
    fun west() = southwest.longitude()
    fun north() = northeast.latitude()
    fun east() = northeast.longitude()

    /** Whether [bounds] lies inside these bounds (longitudes compared as they are). */
    fun contains(bounds: CoordinateBounds, wrappedCoordinates: Boolean): Boolean =
        bounds.west() >= west() && bounds.east() <= east() && bounds.south() >= south() && bounds.north() <= north()
}

data class CoordinateBoundsZoom(val bounds: CoordinateBounds, val zoom: Double)

data class CameraBoundsOptions(val bounds: CoordinateBounds?, val minZoom: Double?, val maxZoom: Double?) {
    class Builder {
        private var bounds: CoordinateBounds? = null
        private var minZoom: Double? = null
        private var maxZoom: Double? = null

        fun bounds(bounds: CoordinateBounds?) = apply { this.bounds = bounds }
        fun minZoom(minZoom: Double?) = apply { this.minZoom = minZoom }
        fun maxZoom(maxZoom: Double?) = apply { this.maxZoom = maxZoom }
        fun build() = CameraBoundsOptions(bounds, minZoom, maxZoom)
    }
}

/** Converts the camera now into options that would put it back there. */
fun CameraState.toCameraOptions(anchor: ScreenCoordinate? = null): CameraOptions = CameraOptions(center, zoom, padding)

class RenderedQueryGeometry(val screenCoordinate: ScreenCoordinate)

class RenderedQueryOptions(val layerIds: List<String>?, val filter: Any?)

class QueriedFeature(val feature: Feature, val source: String, val sourceLayer: String?)

class QueriedRenderedFeature(val queriedFeature: QueriedFeature, val layers: List<String>)

/** RGBA pixels for an image source. */
class Image(val width: Int, val height: Int, val data: DataRef)

/** An image given by drawable resource or bitmap. */
class ImageHolder private constructor(@DrawableRes val drawableId: Int?, val bitmap: Bitmap?) {
    companion object {
        @JvmStatic
        fun from(@DrawableRes drawableId: Int) = ImageHolder(drawableId, null)

        @JvmStatic
        fun from(bitmap: Bitmap) = ImageHolder(null, bitmap)
    }
}

/** What the map passes a custom layer for each frame. */
class CustomLayerRenderParameters(val width: Double, val height: Double, val zoom: Double, val projectionMatrix: List<Double>)

/** A layer drawn by the app's own OpenGL code. */
interface CustomLayerHost {
    fun initialize()
    fun render(parameters: CustomLayerRenderParameters)
    fun contextLost()
    fun deinitialize()
}
