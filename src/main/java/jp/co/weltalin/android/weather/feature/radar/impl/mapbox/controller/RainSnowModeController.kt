/*
 * Draws a time series of rain and snow radar frames from a LayerSet as Mapbox fill layers, only
 * while the radar mode is RAIN_SNOW and the loaded style's URI equals styleUri. Style, mode, layer
 * set and time offset each arrive through their own entry point, which updates the shared state
 * and calls refresh to rebuild the map from it. refresh keeps the selected frame and its direct
 * neighbours loaded, shows only the selected one, and removes any other layers and sources it
 * added earlier. The sourceIds and layerIds lists record what this controller put into the style
 * so it can take exactly that back out.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller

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
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.map.LayerSet
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.addLayerAtAnchor

internal class RainSnowModeController(private val styleUri: String) : RadarModeController {
    /**
     * Only ids this controller created are recorded; a layer or source already in the style under
     * the same id is reused but not listed, so removeAddedLayers leaves it in place.
     */
    private val sourceIds = mutableListOf<String>()
    private val layerIds = mutableListOf<String>()
    /**
     * Set only when the loaded style's URI equals styleUri; while null, refresh draws nothing.
     */
    private var activeStyle: Style? = null

    private var rainSnowActive = false
    private var layerSet: LayerSet = LayerSet.OFF
    /**
     * -1 means no frame is selected, and refresh does nothing until an index within layerSet.list
     * is chosen.
     */
    private var selectedIndex = -1
    /**
     * Kept even when currentIndex plus this offset falls outside the list, so setLayerSet can
     * reapply it to the next layer set.
     */
    private var layerOffset = 0

    /**
     * The time is part of the id, so frames that share a layer name still get distinct layers.
     */
    private fun makeLayerId(time: String, layerId: String): String {
        return "${LAYER_PREFIX}_${time}_${layerId}"
    }

    /**
     * Frames with the same tileset id map to one source id and share that source.
     */
    private fun makeSourceId(tilesetId: String): String {
        return "${SOURCE_PREFIX}_${tilesetId}"
    }

    override fun onStyleLoaded(style: Style?) {
        // Runs against the previous activeStyle before it is replaced, so old layers are removed
        // from the style that holds them.
        removeAddedLayers()
        // A null style or one with another URI disables drawing until a matching style loads.
        if (style?.styleURI != styleUri) {
            activeStyle = null
            return
        }
        activeStyle = style
        refresh()
    }

    override fun setRadarMode(mode: RadarMode) {
        val newActive = mode == RadarMode.RAIN_SNOW
        if (newActive == rainSnowActive) return
        rainSnowActive = newActive
        refresh()
    }

    fun getOrCreateLayer(style: Style, layerId: String, layerName: String, sourceId: String): Layer {
        var layer = style.getLayer(layerId)
        if (layer == null) {
            layer = makeLayer(layerId, layerName, sourceId)
            style.addLayerAtAnchor(layer, "yj_weather_rainsnow_anchor")
            layerIds.add(layerId)
        }
        return layer
    }

    fun addSourceIfAbsent(style: Style, sourceId: String, tilesetId: String) {
        if (style.getSource(sourceId) != null) return
        val source = vectorSource(sourceId) {
            url("mapbox://$tilesetId")
        }
        style.addSource(source)
        sourceIds.add(sourceId)
    }

    /**
     * With no active style the ids are still cleared, so the next style starts with empty lists.
     */
    fun removeAddedLayers() {
        activeStyle?.let { style ->
            layerIds.forEach { style.removeStyleLayer(it) }
            sourceIds.forEach { style.removeStyleSource(it) }
        }
        layerIds.clear()
        sourceIds.clear()
    }

    fun makeLayer(layerId: String, layerName: String, sourceId: String): Layer = fillLayer(layerId, sourceId) {
        sourceLayer(layerName)

        // Only features whose DN property is below 13 are drawn.
        filter(
            lt {
                get("DN")
                literal(13L)
            }
        )

        // DN values 1 to 12 get listed colours; anything else that passes the filter, such as 0 or
        // a negative value, falls back to black.
        fillColor(
            match {
                get("DN")
                literal(1L)
                literal("#CDFDFF")
                literal(2L)
                literal("#5DFFFE")
                literal(3L)
                literal("#00CBFF")
                literal(4L)
                literal("#0098FF")
                literal(5L)
                literal("#F2B7F7")
                literal(6L)
                literal("#E277EB")
                literal(7L)
                literal("#CE3FDA")
                literal(8L)
                literal("#A300B1")

                literal(9L)
                literal("#F2B7F7")
                literal(10L)
                literal("#E277EB")
                literal(11L)
                literal("#CE3FDA")
                literal(12L)
                literal("#A300B1")
                literal("#000000")
            }
        )

        fillAntialias(false)
        // Starting opacity only; refresh sets 0.5 or 0.0 on each layer it keeps.
        fillOpacity(0.5)
        visibility(Visibility.VISIBLE)
    }

    override fun setTimeOffset(offset: Int) {
        layerOffset = offset
        // For example currentIndex 5 and offset -2 give index 3, so refresh loads frames 2, 3 and
        // 4 and shows frame 3.
        val newIndex = layerSet.currentIndex + offset
        if (newIndex !in layerSet.list.indices) return
        if (selectedIndex == newIndex) return
        selectedIndex = newIndex
        refresh()
    }

    fun refresh() {
        if (!rainSnowActive) {
            removeAddedLayers()
            return
        }
        if (selectedIndex !in layerSet.list.indices) {
            return
        }
        val style = activeStyle ?: return

        val activeSourceIds = mutableSetOf<String>()
        val activeLayerIds = mutableSetOf<String>()
        val centerIndex = selectedIndex
        // The selected frame and its neighbours are kept loaded; only the selected one is visible
        val indicesToShow = (centerIndex - 1..centerIndex + 1).filter { it in layerSet.list.indices }

        // At the ends of the list the window shrinks, e.g. selectedIndex 0 loads only frames 0 and
        // 1.
        indicesToShow.forEach { index ->
            val layerItem = layerSet.list[index]
            val layerId = makeLayerId(layerItem.time, layerItem.layerName)
            val sourceId = makeSourceId(layerItem.tilesetId)
            addSourceIfAbsent(style, sourceId, layerItem.tilesetId)
            val isCenter = index == selectedIndex
            // makeLayer builds fill layers, so the result is cast to FillLayer to set its opacity;
            // neighbours get 0.0 and stay loaded but hidden.
            val layer = getOrCreateLayer(style, layerId, layerItem.layerName, sourceId)
            (layer as FillLayer).fillOpacity(if (isCenter) 0.5 else 0.0)
            activeSourceIds.add(sourceId)
            activeLayerIds.add(layerId)
        }

        // filter builds a separate list first, so removing from layerIds inside forEach does not
        // change the list being iterated.
        layerIds.filter { it !in activeLayerIds }.forEach { layerId ->
            style.removeStyleLayer(layerId)
            layerIds.remove(layerId)
        }
        // Sources are removed after the layers that read from them.
        sourceIds.filter { it !in activeSourceIds }.forEach { sourceId ->
            style.removeStyleSource(sourceId)
            sourceIds.remove(sourceId)
        }
    }

    /**
     * A new layer set drops every added layer first, then reapplies the stored layerOffset to its
     * currentIndex; if that is out of range selectedIndex stays -1 and nothing is drawn.
     */
    fun setLayerSet(layerSet: LayerSet) {
        if (this.layerSet == layerSet) return
        removeAddedLayers()
        this.layerSet = layerSet

        val newIndex = layerSet.currentIndex + layerOffset
        selectedIndex = -1
        if (newIndex !in layerSet.list.indices) return

        selectedIndex = newIndex
        refresh()
    }

    override fun onDestroy() {
        removeAddedLayers()
        // With selectedIndex at -1, the next valid setTimeOffset always differs from it and
        // triggers a refresh.
        selectedIndex = -1
    }

    companion object {
        private const val LAYER_PREFIX = "RAIN_SNOW_LAYER"
        private const val SOURCE_PREFIX = "RAIN_SNOW_SOURCE"
    }
}
