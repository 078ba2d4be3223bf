/*
 * Keeps at most one snow-depth fill layer on the map: the frame at the slider offset, shown while
 * the mode is snow depth and the loaded style has the expected URI. Style loads, mode, offset and
 * layer-set changes each update their own state and call refresh. refresh stops without an active
 * style, clears everything when the mode is off or the offset has no frame, and otherwise swaps in
 * that frame's layer and source. The id lists record only what this class added, so removal never
 * touches the style's own layers.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.lt
import com.mapbox.maps.extension.style.expressions.dsl.generated.match
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.vectorSource
import com.mapbox.maps.extension.style.sources.getSource
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.map.LayerSet
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.addLayerAtAnchor

/**
 * The snow-depth layer: the frame of the time slider from the mode's [LayerSet], drawn with the
 * snow palette of the snow-cover layer (the nearest file, [SnowCoverModeController]).
 */
internal class SnowDepthModeController(private val styleUri: String) : RadarModeController {
    /**
     * A source the style already had is not recorded here, so it is never removed.
     */
    private val sourceIds = mutableListOf<String>()
    private val layerIds = mutableListOf<String>()
    /**
     * Null when no style, or a style with another URI, is loaded. Removal only reaches the map
     * while this is set.
     */
    private var activeStyle: Style? = null
    private var snowDepthActive = false
    private var layerSet: LayerSet = LayerSet.OFF
    private var offset = 0

    override fun onStyleLoaded(style: Style?) {
        // Runs while activeStyle still refers to the previous style, so the added layers come off
        // that style before it is replaced.
        removeAddedLayers()
        // A null style also fails this check, so a lost style clears activeStyle.
        if (style?.styleURI != styleUri) {
            activeStyle = null
            return
        }
        activeStyle = style
        refresh()
    }

    override fun setRadarMode(mode: RadarMode) {
        val newActive = mode == RadarMode.SNOW_DEPTH
        // Returns when nothing changed, so repeated calls with the same mode leave the map alone.
        if (newActive == snowDepthActive) return
        snowDepthActive = newActive
        refresh()
    }

    override fun setTimeOffset(offset: Int) {
        if (this.offset == offset) return
        this.offset = offset
        refresh()
    }

    fun setLayerSet(layerSet: LayerSet) {
        if (this.layerSet == layerSet) return
        // Removes the old set's layer first; refresh then adds the new set's frame.
        removeAddedLayers()
        this.layerSet = layerSet
        refresh()
    }

    /** Shows the frame at the offset; the layers of other frames are removed. */
    private fun refresh() {
        val style = activeStyle ?: return
        val entry = layerSet.findEntry(offset)
        if (!snowDepthActive || entry == null) {
            removeAddedLayers()
            return
        }
        // For example SNOW_DEPTH_LAYER_<time>_<layerName>. If the style already has this id, the
        // frame is on show and nothing is redone.
        val layerId = "${LAYER_PREFIX}_${entry.time}_${entry.layerName}"
        if (style.getLayer(layerId) != null) return
        removeAddedLayers()
        // Frames with one tileset share one source id.
        val sourceId = "${SOURCE_PREFIX}_${entry.tilesetId}"
        if (style.getSource(sourceId) == null) {
            style.addSource(vectorSource(sourceId) { url("mapbox://${entry.tilesetId}") })
            sourceIds.add(sourceId)
        }
        // Placed below the rain-snow anchor, or on top when the style lacks it.
        style.addLayerAtAnchor(makeLayer(layerId, entry.layerName, sourceId), "yj_weather_rainsnow_anchor")
        layerIds.add(layerId)
    }

    /**
     * Clears the lists even without a style, so ids from a dropped style are never removed from a
     * later one.
     */
    private fun removeAddedLayers() {
        activeStyle?.let { style ->
            layerIds.forEach { style.removeStyleLayer(it) }
            sourceIds.forEach { style.removeStyleSource(it) }
        }
        layerIds.clear()
        sourceIds.clear()
    }

    private fun makeLayer(layerId: String, layerName: String, sourceId: String): Layer = fillLayer(layerId, sourceId) {
        sourceLayer(layerName)
        // Draws only DN values below 14. The match gives DN 1 to 13 their own colours; any other
        // value below 14, such as 0, falls back to black.
        filter(
            lt {
                get("DN")
                literal(14L)
            }
        )
        fillColor(
            match {
                get("DN")
                literal(1L)
                literal("#B9DBFD")
                literal(2L)
                literal("#90CBFE")
                literal(3L)
                literal("#77B8F8")
                literal(4L)
                literal("#63A8F8")
                literal(5L)
                literal("#0FAFD7")
                literal(6L)
                literal("#0099D1")
                literal(7L)
                literal("#0081CC")
                literal(8L)
                literal("#0064D0")
                literal(9L)
                literal("#0047D6")
                literal(10L)
                literal("#4A26FB")
                literal(11L)
                literal("#6804F8")
                literal(12L)
                literal("#9E00A3")
                literal(13L)
                literal("#B50000")
                literal("#000000")
            }
        )
        fillAntialias(false)
        // Half opacity lets the map show through the snow.
        fillOpacity(0.5)
        visibility(Visibility.VISIBLE)
    }

    override fun onDestroy() {
        // Removes the added layers and sources from the active style.
        removeAddedLayers()
    }

    companion object {
        private const val LAYER_PREFIX = "SNOW_DEPTH_LAYER"
        private const val SOURCE_PREFIX = "SNOW_DEPTH_SOURCE"
    }
}
