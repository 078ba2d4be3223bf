/*
 * Manages one Mapbox custom layer that draws animated wind particles over the map. It keeps the
 * current style, wind info and wind mesh. startAnimation builds a particle system from the info
 * and mesh, then adds a WindLayerHost beneath a fixed anchor layer. That host's callback asks the
 * map to repaint. stopAnimation drops the system and removes every layer this class added. Setting
 * new wind info clears the mesh, while a new mesh is pushed into the running system in place.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.wind.particle

import com.mapbox.maps.CustomLayerHost
import com.mapbox.maps.LayerPosition
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import jp.co.weltalin.android.weather.core.common.logger.AppLogger
import jp.co.weltalin.android.weather.core.radar.map.wind.WindInfo
import jp.co.weltalin.android.weather.core.radar.map.wind.WindMesh

class WindParticleLayer(
    private val mapView: MapView,
    private val mapboxMap: MapboxMap,
) {
    private var style: Style? = null
    private var windInfo: WindInfo? = null
    private var windMesh: WindMesh? = null
    private var particleSystem: WindParticleSystem? = null
    private val layerIds: MutableList<String> = mutableListOf()
    private val particleSettings: ParticleSettings = ParticleSettings.create(
        density = mapView.context.resources.displayMetrics.density,
    )

    // Adds the layer below the anchor layer unless the style already has a layer with this id
    fun addCustomLayer(layerId: String, customLayerHost: CustomLayerHost) {
        // When style is null, the safe calls yield null and null == true is false, so nothing is
        // added or recorded.
        if (style?.styleLayers?.none { it.id == layerId } == true) {
            style?.addStyleCustomLayer(
                layerId,
                customLayerHost,
                LayerPosition(null, ANCHOR_LAYER_ID, null),
            )
            // Recording the id lets removeLayers delete only the layers this class added.
            layerIds += layerId
        }
    }

    fun removeLayers() {
        layerIds.forEach { id ->
            style?.removeStyleLayer(id)
        }
        layerIds.clear()
    }

    fun reset() {
        stopAnimation()
    }

    fun setStyle(style: Style?) {
        if (style == null) {
            stopAnimation()
        }
        this.style = style
    }

    fun startAnimation() {
        AppLogger.debug("start animation")
        // Removing the old layer first means the LAYER_ID check in addCustomLayer does not skip
        // the new host.
        stopAnimation()
        // Quietly does nothing unless both info and mesh are set; the factory may also return
        // null.
        val windInfo = windInfo ?: return
        val windMesh = windMesh ?: return
        val particleSystem = WindParticleFactory.create(
            mapView = mapView,
            mapboxMap = mapboxMap,
            windInfo = windInfo,
            windMesh = windMesh,
        ) ?: return
        // A system that is not ready is discarded without adding a layer.
        if (particleSystem.isReady()) {
            this.particleSystem = particleSystem
            val customLayerHost = WindLayerHost(
                viewportWidth = mapView.width,
                viewportHeight = mapView.height,
                particleSystem = particleSystem,
                particleSettings = particleSettings,
            ) {
                // The repaint request is posted to the view's queue rather than made directly
                // inside the host's callback.
                mapView.post {
                    mapboxMap.triggerRepaint()
                }
            }
            addCustomLayer(LAYER_ID, customLayerHost)
        }
    }

    fun stopAnimation() {
        AppLogger.debug("stop animation")
        particleSystem = null
        removeLayers()
    }

    fun setWindInfo(windInfo: WindInfo?) {
        this.windInfo = windInfo
        // Clearing the mesh means startAnimation does nothing until setWindMesh supplies a mesh
        // for the new info.
        this.windMesh = null
        stopAnimation()
    }

    fun setWindMesh(windMesh: WindMesh?) {
        this.windMesh = windMesh
        if (windMesh == null) {
            stopAnimation()
            return
        }
        // The mesh is swapped into the running system without rebuilding the layer; if none is
        // running, it is only stored for the next startAnimation.
        particleSystem?.updateMesh(windMesh)
    }

    companion object {
        private const val LAYER_ID = "WIND_PARTICLE_LAYER"
        private const val ANCHOR_LAYER_ID = "yj_weather_wind_particle_anchor"
    }
}
