/*
 * Draws rain tiles on a Mapbox map as fill layers, one per frame, but only while radar mode is
 * RAIN and the loaded style's URI matches the rain style. Callers supply a MapLayerSet, a frame
 * offset from its observation index, the radar mode and each loaded Style, and these calls all
 * lead to updateLayers. updateLayers adds a source and layer for the current frame and its
 * neighbours and removes the others. sourceIds and layerIds record what this class added, so
 * clearing removes only those entries.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.lt
import com.mapbox.maps.extension.style.expressions.dsl.generated.match
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.vectorSource
import com.mapbox.maps.extension.style.sources.getSource
import jp.co.weltalin.android.yjtop.domain.model.MapLayerSet
import jp.co.weltalin.android.yjtop.weather.LayerPositioner

class RainModeController {
    companion object {

        private const val STYLE_RAIN = "mapbox://styles/example-account/example-style"

    }

    /**
     * Null unless the last loaded style was the rain style; every style call is skipped while it
     * is null.
     */
    private var style: Style? = null

    private var rainMode: Boolean = false

    /**
     * Kept across layer-set changes, so a new set opens at the same position relative to its
     * observation index.
     */
    private var frameOffset = 0

    /**
     * -1 means no frame is selected; getOrNull then returns null, so getCurrentFrameTime returns
     * null too.
     */
    private var frameIndex = -1

    private val sourceIds = mutableListOf<String>()

    private val layerIds = mutableListOf<String>()

    private var layerSet = MapLayerSet.EMPTY

    /**
     * Frames with the same time string and layer name share one id, so a neighbour drawn earlier
     * is reused rather than duplicated.
     */
    private fun buildLayerId(time: String, layer: String): String {
        return "RAIN_LAYER_${time}_$layer"
    }

    /**
     * Depends only on the tileset, so frames that share a tileset share one source.
     */
    private fun buildSourceId(tilesetId: String): String {
        return "RAIN_SOURCE_$tilesetId"
    }

    fun getOrCreateLayer(layerId: String, layerName: String, sourceId: String): Layer {
        // An existing layer is returned as is, without being positioned again or recorded again in
        // layerIds.
        style?.getLayer(layerId)?.let { return it }

        val layer = makeLayer(layerId, layerName, sourceId)
        style?.let { style ->
            LayerPositioner.positionLayer(style, layer, "road-junctions-high-tappable")
        }
        layerIds.add(layerId)

        return layer
    }

    fun addSourceIfAbsent(sourceId: String, tilesetId: String) {
        // Returns early when the source exists, so this path never adds a duplicate to sourceIds.
        style?.getSource(sourceId)?.let { return }

        val source = vectorSource(sourceId) {
            url("mapbox://$tilesetId")
        }
        style?.addSource(source)
        sourceIds.add(sourceId)
    }

    fun clearRainLayers() {
        // Layers are removed before sources because Mapbox will not remove a source that a layer
        // still uses.
        layerIds.forEach { style?.removeStyleLayer(it) }
        layerIds.clear()
        sourceIds.forEach { style?.removeStyleSource(it) }
        sourceIds.clear()
    }

    fun getCurrentFrameTime(): Long? {
        return if (!rainMode) null else layerSet.frameList.getOrNull(frameIndex)?.time
    }

    fun makeLayer(layerId: String, layerName: String, sourceId: String): Layer {
        return fillLayer(layerId, sourceId) {
            sourceLayer(layerName)
            // Features with DN 15 or more are dropped, so the black fallback colour is reached
            // only for DN values below 15 outside 1 to 14, such as 0.
            filter(
                lt {
                    get("DN")
                    literal(15)
                }
            )
            fillColor(
                match {
                    get("DN")
                    literal(1); literal("#CCFFFF")
                    literal(2); literal("#66FFFF")
                    literal(3); literal("#00CCFF")
                    literal(4); literal("#0099FF")
                    literal(5); literal("#3366FF")
                    literal(6); literal("#33FF00")
                    literal(7); literal("#33CC00")
                    literal(8); literal("#199900")
                    literal(9); literal("#FFFF00")
                    literal(10); literal("#FFCC00")
                    literal(11); literal("#FF9900")
                    literal(12); literal("#FF5066")
                    literal(13); literal("#FF0000")
                    literal(14); literal("#B70014")
                    literal("#000000")
                }
            )
            fillAntialias(false)
            // updateLayers overwrites this value with 0.5 for the current frame and 0.0 for its
            // neighbours.
            fillOpacity(0.5)
            visibility(Visibility.VISIBLE)
        }
    }

    fun reset() {
        clearRainLayers()
        frameIndex = -1
    }

    fun onStyleLoaded(style: Style?) {
        // Clears through the previous style before the field is replaced, so no recorded ids carry
        // over to the new style.
        clearRainLayers()

        if (style?.styleURI == STYLE_RAIN) {
            this.style = style
            updateLayers()
        } else {
            this.style = null
        }
    }

    fun setFrameOffset(offset: Int) {
        frameOffset = offset
        // For example, observationIndex 5 and offset -2 give index 3; with six frames that is in
        // range, so frames 2 to 4 are drawn.
        val index = layerSet.observationIndex + offset
        // An out-of-range offset is still stored, but the frame and the map stay unchanged.
        if (index !in 0 until layerSet.frameList.size) return
        if (frameIndex == index) return
        frameIndex = index
        updateLayers()
    }

    // Keeps only the current frame and its neighbours on the map; only the current one is visible.
    fun updateLayers() {
        if (!rainMode) {
            clearRainLayers()
            return
        }

        // With no valid frame, existing layers are left on the map.
        if (frameIndex !in 0 until layerSet.frameList.size) return


        val keepSourceIds = mutableSetOf<String>()
        val keepLayerIds = mutableSetOf<String>()

        (frameIndex-1..frameIndex+1)
            .filter { it in layerSet.frameList.indices }
            .forEach { index ->
                val frame = layerSet.frameList[index]
                val layerId = buildLayerId(frame.timeString, frame.layer)
                val sourceId = buildSourceId(frame.tileSet)
                // Neighbours stay loaded at zero opacity, so moving one frame only changes the
                // opacity of layers that already exist.
                val fillOpacity = if (index == frameIndex) 0.5 else 0.0

                addSourceIfAbsent(sourceId, frame.tileSet)
                (getOrCreateLayer(layerId, frame.layer, sourceId) as FillLayer).fillOpacity(fillOpacity)

                keepSourceIds.add(sourceId)
                keepLayerIds.add(layerId)
            }

        // filter makes a copy first, so removing from layerIds inside forEach does not disturb the
        // iteration.
        layerIds.filter{ it !in keepLayerIds }.forEach{ layerId ->
            style?.removeStyleLayer(layerId)
            layerIds.remove(layerId)
        }
        sourceIds.filter{ it !in keepSourceIds }.forEach{ sourceId ->
            style?.removeStyleSource(sourceId)
            sourceIds.remove(sourceId)
        }

    }

    fun setLayerSet(layerSet: MapLayerSet) {
        // An equal set keeps the current layers and frame.
        if (this.layerSet == layerSet) return
        clearRainLayers()
        this.layerSet = layerSet
        val newIndex = layerSet.observationIndex + frameOffset
        // Reset before the range check, so an out-of-range offset leaves no frame selected.
        frameIndex = -1
        if (newIndex !in 0 until this.layerSet.frameList.size) return
        frameIndex = newIndex
        updateLayers()
    }

    fun setRadarMode(mode: RadarMode) {
        // Only RAIN turns rain mode on; any other mode clears the layers through updateLayers.
        val rain = mode == RadarMode.RAIN
        if (rain != rainMode) {
            rainMode = rain
            updateLayers()
        }
    }
}
