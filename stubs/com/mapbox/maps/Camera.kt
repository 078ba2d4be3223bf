// Stand-in for the Mapbox Maps SDK v11 camera values (com.mapbox.maps, served by no registry): plain values, no rendering.
package com.mapbox.maps

import com.mapbox.geojson.Point
import java.io.Serializable

/** Insets of the map area that the camera keeps clear, in pixels. */
data class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double) : Serializable

/** A camera change; a null member leaves that part of the camera as it is. */
data class CameraOptions(
    val center: Point?,
    val zoom: Double?,
    val padding: EdgeInsets?,
) : Serializable {
    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null
        private var padding: EdgeInsets? = null

        fun center(center: Point?) = apply { this.center = center }
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun padding(padding: EdgeInsets?) = apply { this.padding = padding }
        fun build() = CameraOptions(center, zoom, padding)
    }
}
