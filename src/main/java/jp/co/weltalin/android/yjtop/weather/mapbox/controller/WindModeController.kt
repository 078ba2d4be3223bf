/*
 * Overlays wind data on a Mapbox map as a static distribution layer plus an animated particle
 * layer, and decides when the particles may animate. Four fields hold the state: the mode flag,
 * the latest mesh, the accepted style and the pause flag. A new or refreshed mesh is always passed
 * to the distribution layer's show first, and only inside its callback does the particle layer
 * receive the mesh. Particle animation needs all of these at once: wind mode on, not paused, and
 * the accepted style loaded. setStyle, setRadarMode and setWindMesh can each trigger a redraw once
 * these hold.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import jp.co.weltalin.android.weather.ui.zoomradar.mapbox.wind.distribution.WindDistributionLayer
import jp.co.weltalin.android.weather.ui.zoomradar.mapbox.wind.particle.WindParticleLayer
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindInfo
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindMesh
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindModel
import mapinit.MapboxInitializer
import java.util.concurrent.TimeUnit
import kotlin.math.abs

internal class WindModeController(
    mapView: MapView,
    mapboxMap: MapboxMap,
    private val distributionLayer: WindDistributionLayer = WindDistributionLayer(),
    private val particleLayer: WindParticleLayer = WindParticleLayer(mapView, mapboxMap)
) {

    /**
     * Only setRadarMode writes this; while it is false, meshes are stored but not drawn.
     */
    private var windModeActive: Boolean = false
    private var windMesh: WindMesh? = null
    /**
     * Holds a style only when setStyle accepted it; null blocks drawing in setWindMesh and
     * setRadarMode.
     */
    private var style: Style? = null
    private var paused: Boolean = false

    companion object {
        /**
         * A mesh counts as changed when its time moves by more than this (3,600,000 ms); a
         * 30-minute step reuses the running animation.
         */
        private val MESH_REFRESH_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1)
    }

    init {
        MapboxInitializer.initialize(mapView.context)
    }

    /**
     * Stopping first means repeated calls restart the animation instead of stacking it, and it
     * leaves the particles stopped whenever a start condition fails.
     */
    private fun updateLayers() {
        particleLayer.stopAnimation()
        if (!windModeActive || paused) return

        style?.let { style ->
            if (style.isStyleLoaded) {
                particleLayer.startAnimation()
            }
        }
    }

    /**
     * Does nothing without a stored mesh; particles stay stopped until show's callback hands them
     * the mesh and updateLayers decides on restarting.
     */
    private fun resetWindMesh() {
        val currentMesh = windMesh ?: return
        particleLayer.stopAnimation()
        distributionLayer.show(currentMesh) {
            particleLayer.setWindMesh(currentMesh)
            updateLayers()
        }
    }

    private fun isMeshChanged(previous: WindMesh?, next: WindMesh): Boolean {
        if (previous == null) return true
        // Models are compared by reference, so two distinct but equal model objects count as a
        // change.
        if (next.model !== previous.model) return true
        // Example: previous at 10:00, next at 11:30 gives 90 minutes, above 60, so true; 10:00 to
        // 10:45 gives false.
        return abs(next.time - previous.time) > MESH_REFRESH_INTERVAL_MILLIS
    }

    fun hasWindData(model: WindModel, time: Long): Boolean =
        distributionLayer.hasCachedImage(model, time)

    fun resume() {
        paused = false
        updateLayers()
    }

    fun pause() {
        paused = true
        particleLayer.stopAnimation()
    }

    /**
     * Frees the distribution layer's managers and pauses the particle animation.
     */
    fun release() {
        distributionLayer.releaseManagers()
        particleLayer.pauseAnimation()
    }

    fun refresh() {
        updateLayers()
    }

    fun hideParticles() {
        particleLayer.stopAnimation()
    }

    fun setStyle(style: Style?) {
        // The wind layers are attached only to the dedicated map style
        if (style?.styleURI != "mapbox://styles/example-account/example-style-id") {
            this.style = null
            distributionLayer.setStyle(null)
            particleLayer.setStyle(null)
            return
        }

        this.style = style
        distributionLayer.setStyle(style)
        particleLayer.setStyle(style)

        // When wind mode is off, the accepted style is kept, and setRadarMode draws the mesh
        // later.
        if (!windModeActive) return
        resetWindMesh()
    }

    fun updateDistribution(windMesh: WindMesh) {
        distributionLayer.prepareMesh(windMesh)
    }

    fun setWindMesh(windMesh: WindMesh?) {
        if (windMesh == null) {
            this.windMesh = null
            particleLayer.setWindMesh(null)
            distributionLayer.hideLayer()
            return
        }

        // The comparison must run before the field is overwritten with the new mesh.
        val meshChanged = isMeshChanged(this.windMesh, windMesh)
        this.windMesh = windMesh

        // The mesh is stored even when drawing is skipped, so resetWindMesh can show it once mode
        // and style allow.
        if (!windModeActive) return

        if (this.style == null) return

        // A changed mesh stops and later restarts the particles; an unchanged one only swaps the
        // mesh, and the animation keeps running.
        if (meshChanged) {
            particleLayer.stopAnimation()
            distributionLayer.show(windMesh) {
                particleLayer.setWindMesh(windMesh)
                updateLayers()
            }
        } else {
            distributionLayer.show(windMesh) {
                particleLayer.setWindMesh(windMesh)
            }
        }
    }

    fun setRadarMode(mode: RadarMode) {
        // Any mode other than WIND turns wind drawing off and stops the particles.
        windModeActive = mode == RadarMode.WIND
        distributionLayer.setWindMode(windModeActive)

        if (windModeActive && style != null) {
            resetWindMesh()
        } else {
            particleLayer.stopAnimation()
        }
    }

    fun updateWindInfo(windInfo: WindInfo?) {
        distributionLayer.updateWindInfo(windInfo)
        particleLayer.setWindInfo(windInfo)
    }
}
