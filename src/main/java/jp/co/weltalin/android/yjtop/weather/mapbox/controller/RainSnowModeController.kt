/*
 * Shows rain and snow radar frames as Mapbox fill layers, only while rain-snow mode is on and the
 * radar style is attached. setLayerSet, setFrameOffset, setRadarMode and setStyle each update
 * shared state (layer set, offset, frame index, style) and then call refreshLayers. refreshLayers
 * keeps a window of the current frame and its two neighbours in the style. sourceIds and layerIds
 * record what this controller added, so removeAll and refreshLayers remove only those.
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

class RainSnowModeController {

    /**
     * Offset from the layer set's observation frame; kept even when out of range, so the next
     * setLayerSet can apply it.
     */
    private var offset = 0
    private var rainSnowMode = false
    private var style: Style? = null
    /**
     * -1 means no valid frame. refreshLayers then does nothing, and frameTime is null.
     */
    private var frameIndex = -1
    private val sourceIds = mutableListOf<String>()
    private val layerIds = mutableListOf<String>()
    private var layerSet = MapLayerSet.EMPTY
    val frameTime: Long?
        get() = if (rainSnowMode) layerSet.frameList.getOrNull(frameIndex)?.time else null

    fun setRadarMode(mode: RadarMode) {
        val enabled = mode == RadarMode.RAIN_SNOW
        if (rainSnowMode == enabled) return
        rainSnowMode = enabled
        refreshLayers()
    }

    fun setFrameOffset(frameOffset: Int) {
        offset = frameOffset
        // Example: observationIndex 6 and offset -2 give frame 4, so frames 3 to 5 end up in the
        // style.
        val targetFrameIndex = layerSet.observationIndex + frameOffset
        if (targetFrameIndex !in layerSet.frameList.indices) return
        if (frameIndex == targetFrameIndex) return
        frameIndex = targetFrameIndex
        refreshLayers()
    }

    /**
     *  スワイプ方式 左右1枚だけ画面に出してる
     */
    fun refreshLayers() {
        if (!rainSnowMode) {
            removeAll()
            return
        }
        val len = layerSet.frameList.size
        val index = frameIndex
        // Also stops here while frameIndex is -1.
        if (index !in 0 until len) return
        val currentSourceIds = mutableSetOf<String>()
        val currentLayerIds = mutableSetOf<String>()
        (index - 1..index + 1).filter { layerSet.frameList.indices.contains(it) }.forEach {
            val layer = layerSet.frameList[it]
            val layerId = makeLayerId(layer.timeString, layer.layer)
            // The source id comes from the tileset alone, so frames that share a tileset share one
            // source. Layer ids also include time and layer name, so each frame gets its own
            // layer.
            val sourceId = makeSourceId(layer.tileSet)
            addSourceIfAbsent(sourceId, layer.tileSet)
            val isShowing = it == frameIndex
            val mapboxLayer = addLayerIfAbsent(layerId, layer.layer, sourceId) as FillLayer
            mapboxLayer.fillOpacity(if (isShowing) 0.5 else 0.0)
            currentSourceIds.add(sourceId)
            currentLayerIds.add(layerId)
        }
        // Anything added in an earlier window and not used now is removed. Layers go before
        // sources because each layer reads from a source.
        layerIds.filterNot { currentLayerIds.contains(it) }.forEach {
            style?.removeStyleLayer(it)
            layerIds.remove(it)
        }
        sourceIds.filterNot { currentSourceIds.contains(it) }.forEach {
            style?.removeStyleSource(it)
            sourceIds.remove(it)
        }
    }

    fun setStyle(style: Style?) {
        // remove
        removeAll()
        // A null style or any other style detaches the controller. Layers are added back only when
        // the radar style is set again.
        if (style?.styleURI != RADAR_STYLE_URL) {
            this.style = null
            return
        }
        this.style = style
        refreshLayers()
    }

    // 古いのを消す
    fun reset() {
        removeAll()
        frameIndex = -1
    }

    /**
     * レイヤーセット
     */
    fun setLayerSet(newLayerSet: MapLayerSet) {
        if (layerSet == newLayerSet) return
        // remove
        removeAll()

        layerSet = newLayerSet
        val newFrameIndex = layerSet.observationIndex + offset
        // Clearing first means that if the new index is out of range, no frame from the old set is
        // still treated as current.
        frameIndex = -1
        if (newFrameIndex !in layerSet.frameList.indices) return
        frameIndex = newFrameIndex
        refreshLayers()
    }

    /**
     * レイヤーを追加
     */
    fun addLayerIfAbsent(layerId: String, layerName: String, sourceId: String): Layer {
        val style = style
        // あるなら追加しない
        style?.getLayer(layerId)?.let { return it }
        // なかったら追加
        val layer = makeLayer(layerId, layerName, sourceId)
        style?.let {
            // Places the new layer relative to the named tappable layer in the style.
            LayerPositioner.addLayer(it, layer , TAPPABLE_LAYER)
        }
        layerIds.add(layerId)
        return layer
    }

    fun addSourceIfAbsent(sourceId: String, tilesetId: String) {
        // あるなら追加しない
        style?.getSource(sourceId)?.let { return }
        // なかったら追加
        val source = vectorSource(sourceId) {
            url("mapbox://$tilesetId")
        }
        style?.addSource(source)
        sourceIds.add(sourceId)
    }

    fun makeLayer(layerId: String, layerName: String, sourceId: String): Layer {
        return fillLayer(layerId, sourceId) {
            sourceLayer(layerName)
            // Only features whose DN is below 13 are drawn. The match below gives each DN from 1
            // to 12 a colour, with black as the fallback.
            filter(lt {
                get("DN")
                literal(13L)
            })
            fillColor(
                match {
                    get("DN")
                    literal(1L);literal("#CDFDFF")
                    literal(2L);literal("#5DFFFE");literal(3L);literal("#00CBFF");literal(4L);literal("#0098FF");literal(5L);
                    literal("#F2B7F7");literal(6L);literal("#E277EB");literal(7L);literal("#CE3FDA");literal(8L);literal("#A300B1");
                    literal(9L);literal("#F2B7F7");literal(10L);literal("#E277EB");literal(11L);literal("#CE3FDA");literal(12L);literal("#A300B1")
                    literal("#000000")
                }
            )
            fillAntialias(false)
            // refreshLayers overrides this opacity for each frame after the layer is added.
            fillOpacity(0.5)
            visibility(Visibility.VISIBLE)
        }
    }

    fun removeAll() {
        layerIds.forEach {
            style?.removeStyleLayer(it)
        }
        layerIds.clear()
        sourceIds.forEach {
            style?.removeStyleSource(it)
        }
        sourceIds.clear()
    }

    private fun makeSourceId(tilesetId: String) = "RAIN_SNOW_SOURCE_$tilesetId"

    private fun makeLayerId(time: String, layerName: String) = "RAIN_SNOW_LAYER_${time}_$layerName"

    companion object {
        private const val RADAR_STYLE_URL = "mapbox://styles/example-user/example-style"
        private const val TAPPABLE_LAYER = "road-junctions-high-tappable"
    }
}
