/*
 * Keeps two Mapbox wind overlays, a distribution image layer and an animated particle layer, in
 * step with the radar mode, the loaded style, the current wind mesh and the pause state. Style,
 * mode and mesh are stored in fields in whatever order they arrive. A mesh is drawn only once wind
 * mode is on and a style whose URI matches styleUri is set, and onStyleLoaded or setRadarMode
 * replays the stored mesh when that becomes true. Drawing goes through
 * distributionLayer.showImage, whose callback hands the mesh to the particle layer, after which
 * applyParticleState decides whether particles animate.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller

import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.map.wind.WindModel
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.wind.distribution.WindDistributionLayer
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.wind.particle.WindParticleLayer
import com.mapbox.maps.MapboxInitializer
import jp.co.weltalin.android.weather.core.radar.map.wind.WindInfo
import jp.co.weltalin.android.weather.core.radar.map.wind.WindMesh

internal class WindModeController(
    private val mapView: MapView,
    private val mapboxMap: MapboxMap,
    private val styleUri: String,
    private val distributionLayer: WindDistributionLayer = WindDistributionLayer(),
    private val particleLayer: WindParticleLayer = WindParticleLayer(mapView, mapboxMap),
) : RadarModeController {

    private var style : Style? = null
    private var windMode: Boolean = false
    private var windMesh: WindMesh? = null
    private var paused: Boolean = false

    init {
        MapboxInitializer().create(mapView.context)
    }

    override fun onStyleLoaded(style: Style?) {
        // A null style, or one with any other URI, detaches both layers. They stay detached until
        // a style with styleUri loads again.
        if (style?.styleURI != styleUri) {
            this.style = null
            distributionLayer.setStyle(null)
            particleLayer.setStyle(null)
            return
        }
        this.style = style
        distributionLayer.setStyle(style)
        particleLayer.setStyle(style)
        // The layers were just bound to a fresh style, so the stored mesh is redrawn on it, but
        // only in wind mode.
        if (!windMode) return
        resetWindMesh()
    }

    override fun setRadarMode(mode: RadarMode) {
        windMode = mode == RadarMode.WIND
        distributionLayer.setWindMode(windMode)
        // If wind mode is turned on before a style arrives, the mesh is applied later by
        // onStyleLoaded.
        if (windMode && style != null) {
            resetWindMesh()
        } else {
            // Any other mode stops the particles. So does turning wind on while no style is set,
            // until onStyleLoaded arrives.
            particleLayer.stopAnimation()
        }
    }

    fun hasWindData(model: WindModel, time: Long): Boolean {
        return distributionLayer.hasImage(model, time)
    }

    fun resume() {
        paused = false
        particleLayer.stopAnimation()
        applyParticleState()
    }

    fun pause() {
        paused = true
        particleLayer.stopAnimation()
    }

    fun refresh() {
        applyParticleState()
    }

    fun stopParticles() {
        particleLayer.stopAnimation()
    }

    fun applyWindMesh(windMesh: WindMesh) {
        distributionLayer.prepareMesh(windMesh)
    }

    private fun resetWindMesh() {
        val current = windMesh ?: return
        // Particles stop while the image loads. The callback restarts them only if
        // applyParticleState allows it.
        particleLayer.stopAnimation()
        distributionLayer.showImage(mesh = current) {
            particleLayer.setWindMesh(current)
            applyParticleState()
        }
    }

    /**
     * The one place that starts animation. It always stops first, so repeated calls restart the
     * animation rather than stacking runs.
     */
    private fun applyParticleState() {
        particleLayer.stopAnimation()
        if (!windMode) return
        if (paused) return
        val currentStyle = style ?: return
        if (!currentStyle.isStyleLoaded) return
        particleLayer.startAnimation()
    }

    // A mesh counts as changed when its type differs, its time goes back, or it is more than an hour newer.
    private fun isMeshChanged(previous: WindMesh?, next: WindMesh): Boolean {
        if (previous == null) return true
        if (next.model != previous.model) return true
        if (next.time < previous.time) return true
        // For example, previous at 12:00 and next at 12:30 gives a 30-minute gap, so the mesh is
        // unchanged. At 13:30 the gap exceeds one hour, so it counts as changed.
        return (next.time - previous.time) > ONE_HOUR_MILLIS
    }

    fun setWindMesh(windMesh: WindMesh?) {
        // A null mesh clears both layers and hides the distribution layer even when wind mode is
        // off.
        if (windMesh == null) {
            this.windMesh = null
            particleLayer.setWindMesh(null)
            distributionLayer.hideLayer()
            return
        }
        // This is computed before the field is overwritten, so the comparison is against the
        // previous mesh.
        val meshChanged = isMeshChanged(this.windMesh, windMesh)
        this.windMesh = windMesh
        // The mesh is kept even when it is not drawn, so resetWindMesh can show it once mode and
        // style are ready.
        if (!windMode) return
        if (style == null) return
        if (meshChanged) {
            particleLayer.stopAnimation()
            distributionLayer.showImage(mesh = windMesh) {
                particleLayer.setWindMesh(windMesh)
                applyParticleState()
            }
        } else {
            // Small forward steps refresh the image and the particle mesh without stopping or
            // restarting a running animation.
            distributionLayer.showImage(mesh = windMesh) {
                particleLayer.setWindMesh(windMesh)
            }
        }
    }

    fun updateWindInfo(windInfo: WindInfo?) {
        distributionLayer.updateWindInfo(windInfo)
        particleLayer.setWindInfo(windInfo)
    }

    override fun onDestroy() {
        distributionLayer.releaseImageManagers()
        particleLayer.reset()
    }

    companion object {
        /**
         * 3,600,000 ms.
         */
        private val ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1)
    }
}
