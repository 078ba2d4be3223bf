/*
 * Draws animated wind particles as a Mapbox custom layer. Wind info, wind mesh and the current
 * style are stored separately, and startAnimationIfReady builds a simulation only when info and
 * mesh are both present. setWindInfo clears the mesh, so a caller must send setWindInfo, then
 * setWindMesh, then startAnimationIfReady before anything shows. layerIds records the layers this
 * class added, so stopAnimation removes only those. A new mesh goes to a running simulation
 * without rebuilding the layer.
 */
package jp.co.weltalin.android.weather.ui.zoomradar.mapbox.wind.particle

import com.mapbox.maps.CustomLayerHost
import com.mapbox.maps.LayerPosition
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindInfo
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindMesh
import logging.Logger

internal class WindParticleLayer(
    private val mapView: MapView,
    private val mapboxMap: MapboxMap
) {

    /**
     * Null while no style is loaded: addLayer and removeLayers then touch no style, though
     * removeLayers still empties layerIds.
     */
    private var style: Style? = null

    /**
     * Ids this class inserted, kept so that removal never touches other layers of the style.
     */
    private val layerIds: MutableList<String> = mutableListOf()

    private var windInfo: WindInfo? = null

    private var windMesh: WindMesh? = null

    private var particleSimulation: WindParticleSimulation? = null

    /**
     * Read once from the screen density when the layer object is built.
     */
    private val particleConfig: ParticleConfig =
        ParticleConfig.fromDensity(mapView.context.resources.displayMetrics.density)

    fun addLayer(layerId: String, customLayerHost: CustomLayerHost) {
        // Only added while a style is set that does not contain the layer yet
        if (style?.styleLayers?.none { it.id == layerId } == true) {
            // The second LayerPosition argument is Mapbox's "below" id, so the particles are
            // inserted beneath the layer with the anchor id.
            style?.addStyleCustomLayer(layerId, customLayerHost, LayerPosition(null, WIND_PARTICLE_ANCHOR, null))
            layerIds.add(layerId)
        }
    }

    fun removeLayers() {
        layerIds.forEach { style?.removeStyleLayer(it) }
        layerIds.clear()
    }

    fun pauseAnimation() {
        stopAnimation()
    }

    /**
     * On null, stopAnimation runs first, so layers leave the old style while it is still
     * referenced.
     */
    fun setStyle(nextStyle: Style?) {
        if (nextStyle == null) {
            stopAnimation()
        }
        style = nextStyle
    }

    fun startAnimationIfReady() {
        Logger.log("start animation")

        // Clearing first removes any existing particle layer, so the addLayer duplicate-id check
        // below passes on every restart.
        stopAnimation()

        val info = windInfo
        val mesh = windMesh
        if (info != null && mesh != null) {
            val simulation = WindParticleSimulationFactory.create(mapView, mapboxMap, info, mesh)
            // A null or not-ready simulation leaves the layer stopped and without a layer until
            // the next call.
            if (simulation != null && simulation.isReady()) {
                particleSimulation = simulation
                addLayer(
                    WIND_PARTICLE_LAYER,
                    WindLayerHost(mapView.width, mapView.height, simulation, particleConfig) {
                        mapboxMap.triggerRepaint()
                    }
                )
            }
        }
    }

    fun stopAnimation() {
        Logger.log("stop animation")

        particleSimulation = null
        removeLayers()
    }

    fun setWindInfo(info: WindInfo?) {
        windInfo = info

        // Old mesh values no longer match the new info, so they are dropped along with the running
        // simulation.
        windMesh = null
        stopAnimation()
    }

    fun setWindMesh(mesh: WindMesh?) {
        windMesh = mesh

        if (mesh == null) {
            stopAnimation()
        } else {
            // With no running simulation the mesh is only stored and is used at the next start.
            particleSimulation?.updateWindMesh(mesh)
        }
    }

    companion object {
        private const val WIND_PARTICLE_LAYER = "WIND_PARTICLE_LAYER"
        /**
         * Id of an existing style layer that the particle layer is placed under.
         */
        private const val WIND_PARTICLE_ANCHOR = "yj_weather_wind_particle_anchor"
    }
}
