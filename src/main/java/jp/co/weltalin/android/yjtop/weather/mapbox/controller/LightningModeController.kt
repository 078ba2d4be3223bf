/*
 * Shows one lightning frame at a time on a Mapbox style, picking the frame from a MapLayerSet as
 * its observationIndex plus an offset. setRadarMode, setLayerSet, updateFrameOffset and
 * onStyleLoaded each update state and then call refreshLayers. refreshLayers adds the current
 * frame's vector source and layer and removes every other source and layer it has recorded. The
 * two id lists let clearLayers remove exactly what this controller added. Nothing is drawn until
 * onStyleLoaded has accepted a style, lightning mode is on and the index falls inside the frame
 * list.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.lt
import com.mapbox.maps.extension.style.expressions.dsl.generated.match
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.vectorSource
import com.mapbox.maps.extension.style.sources.getSource
import jp.co.weltalin.android.yjtop.domain.model.MapLayerSet

class LightningModeController {
    companion object {
        private const val JMA_THUNDER = "liden"

        private const val SLIDE_ALPHA = 0.55
        private const val SLIDE_AA = false
    }

    /**
     * Set only by onStyleLoaded; while it is null, style add and remove calls are skipped, but ids
     * are still recorded in the lists below.
     */
    private var style: Style? = null

    // which time is displaying
    private var frameIndex: Int = -1
    /**
     * Kept even when the resulting index is out of range, so setLayerSet can reapply it to a later
     * frame list.
     */
    private var frameOffset: Int = 0

    // sources and layers added by this controller
    private val sourceIds: MutableList<String> = mutableListOf()
    private val layerIds: MutableList<String> = mutableListOf()

    private var layerSet: MapLayerSet = MapLayerSet.EMPTY

    private var lightningEnabled: Boolean = false

    /**
     * Ids embed the frame time and layer name, so each frame gets its own layer id; makeLayer
     * later checks this id for JMA_THUNDER.
     */
    private fun buildLayerId(time: String, layer: String) = "LIGHTNING_LAYER_${time}_$layer"
    private fun buildSourceId(id: String) = "LIGHTNING_SOURCE_$id"

    /**
     * Returns the style's existing layer with this id without recording it again. Otherwise it
     * inserts the new layer below aboveLayer, so that layer stays on top, or on top of all layers
     * when aboveLayer is null or empty.
     */
    fun addLayer(layerId: String, layerName: String, sourceId: String, aboveLayer: String?): Layer {
        val style = this.style
        if (style != null) {
            val existing = style.getLayer(layerId)
            if (existing != null) {
                return existing
            }
        }
        val layer = makeLayer(layerId, layerName, sourceId)
        if (aboveLayer != null && aboveLayer.isNotEmpty()) {
            this.style?.let { it.addLayerBelow(layer, aboveLayer) }
        } else {
            this.style?.let { it.addLayer(layer) }
        }
        layerIds.add(layerId)
        return layer
    }

    fun addSourceIfAbsent(sourceId: String, tilesetId: String) {
        // If a source with this id is already present, nothing is added or recorded.
        if (this.style?.let { it.getSource(sourceId) } != null) {
            return
        }
        val source = vectorSource(sourceId) {
            url("mapbox://$tilesetId")
        }
        this@LightningModeController.style?.let { it.addSource(source) }
        sourceIds.add(sourceId)
    }

    fun clearLayers() {
        for (layer in layerIds) {
            this.style?.removeStyleLayer(layer)
        }
        layerIds.clear()
        for (source in sourceIds) {
            this.style?.removeStyleSource(source)
        }
        sourceIds.clear()
    }

    fun findTopSymbolLayerId(): String? {
        val styleLayers = this.style?.styleLayers ?: return null
        // Scanning from the end of the list returns the last symbol layer in it, which
        // refreshLayers uses as the layer to insert below.
        for(layer in styleLayers.reversed()) {
            if (layer.type == "symbol") {
                return layer.id
            }
        }
        return null
    }

    fun getFrameTime(): Long? {
        if (!lightningEnabled) {
            return null
        }
        val frames = layerSet.frameList
        // getOrNull turns the -1 "nothing shown" index into null.
        return frames.getOrNull(frameIndex)?.time
    }

    fun makeLayer(layerId: String, layerName: String, sourceId: String): Layer {
        // Example: a layer id containing "liden" gets thunder icons, and any other id gets the
        // DN-coloured fill.
        if (layerId.contains(JMA_THUNDER)) {
            return makeLidenLayer(layerId, layerName, sourceId)
        }
        return makeThunderLayer(layerId, layerName, sourceId)
    }

    fun makeLidenLayer(layerId: String, layerName: String, sourceId: String): Layer =
        symbolLayer(layerId, sourceId) {
            sourceLayer(layerName)
            iconImage("yj_weather_thunder")
            iconSize(0.4)
            iconAllowOverlap(true)
            iconIgnorePlacement(true)
            visibility(Visibility.VISIBLE)
        }

    fun makeThunderLayer(layerId: String, layerName: String, sourceId: String): Layer =
        fillLayer(layerId, sourceId) {
            sourceLayer(layerName)
            // Only features with DN below 6 are drawn. DN 1 is fully transparent, DN 2 to 5 get
            // the four listed colours, and any other value is black.
            filter(lt {
                get("DN")
                literal(6L)
            })
            fillColor(match {
                get("DN")
                literal(1L)
                rgba(0.0, 0.0, 0.0, 0.0)
                literal(2L)
                literal("#FCFC1F")
                literal(3L)
                literal("#FFA900")
                literal(4L)
                literal("#FF2800")
                literal(5L)
                literal("#C800FF")
                // default color
                literal("#000000")
            })
            fillAntialias(SLIDE_AA)
            fillOpacity(SLIDE_ALPHA)
            visibility(Visibility.VISIBLE)
        }

    /**
     * layerSet and frameOffset are kept. A later updateFrameOffset restores a frame, but
     * setLayerSet with an equal set returns early and does not.
     */
    fun reset() {
        clearLayers()
        frameIndex = -1
    }

    // style changed or created
    fun onStyleLoaded(style: Style?) {
        // Layers are removed from the previous style before the reference is replaced. Any style
        // whose URI differs from the expected one leaves the controller detached.
        clearLayers()
        if (style?.styleURI != "mapbox://styles/example-user/ckad7lqtq07121iqfplby7stb") {
            // switching style...
            this.style = null
            return
        }
        this.style = style
        refreshLayers()
    }

    fun updateFrameOffset(offset: Int) {
        frameOffset = offset
        // Example: observationIndex 3 and offset -1 give frame 2. With only two frames, index 2 is
        // ignored and the current frame stays.
        val index = layerSet.observationIndex + offset
        if ((index < 0) || (index >= layerSet.frameList.size)) {
            return
        }
        if (frameIndex == index) {
            return
        }
        frameIndex = index
        refreshLayers()
    }

    // dispose unnecessary layers and add necessary layer
    fun refreshLayers() {
        if (!lightningEnabled) {
            clearLayers()
            return
        }
        val frames = layerSet.frameList
        // no display condition
        if ((frameIndex < 0) || (frameIndex >= frames.size)) {
            return
        }

        // Looked up before the new layer is added, so the frame layer goes under the top symbol
        // layer and icons and labels stay above it.
        val baseLayer = findTopSymbolLayerId()

        val frame = frames[frameIndex]
        val newLayerId = buildLayerId(frame.timeString, frame.layer)
        val newSourceId = buildSourceId(frame.tileSet)
        addSourceIfAbsent(newSourceId, frame.tileSet)
        addLayer(newLayerId, frame.layer, newSourceId, baseLayer)
        // release unused source and layer
        for (removeLayerId in layerIds.filter { it != newLayerId }) {
            this.style?.removeStyleLayer(removeLayerId)
            layerIds.remove(removeLayerId)
        }
        for (removeSourceId in sourceIds.filter { it != newSourceId }) {
            this.style?.removeStyleSource(removeSourceId)
            sourceIds.remove(removeSourceId)
        }
    }

    fun setLayerSet(layerSet: MapLayerSet) {
        if (this.layerSet == layerSet) {
            return
        }
        // Old layers are cleared before the new set is stored, and the stored frameOffset is then
        // applied to the new observationIndex.
        clearLayers()
        this.layerSet = layerSet

        val index = this.layerSet.observationIndex + frameOffset
        if ((index < 0) || (index >= this.layerSet.frameList.size)) {
            frameIndex = -1
            return
        }
        frameIndex = index
        refreshLayers()
    }

    fun setRadarMode(mode: RadarMode) {
        val isLightning = mode == RadarMode.LIGHTNING

        // no change
        if (isLightning == lightningEnabled) {
            return
        }

        // Turning lightning off makes refreshLayers clear everything. Turning it on draws the
        // current frame if frameIndex is valid.
        lightningEnabled = isLightning

        refreshLayers()
    }
}
