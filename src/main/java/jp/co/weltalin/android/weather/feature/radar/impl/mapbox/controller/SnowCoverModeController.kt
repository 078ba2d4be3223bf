/*
 * Shows one snow cover fill layer built from the first entry of a MapInfo's layers, only while the
 * radar mode is SNOW_COVER and the loaded style's URI equals styleUri. onStyleLoaded,
 * onModeChanged and setLayerSet update the shared state and call refresh, which adds the vector
 * source and the fixed-id layer when they are missing. The sourceIds and layerIds lists record
 * what was added so removeAddedLayers can take exactly those out on a style change, a new MapInfo,
 * a mode switch away or onDestroy.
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
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.StyleHelper
import radardata.MapInfo

internal class SnowCoverModeController(private val styleUri: String) : RadarModeController {
    private val sourceIds = mutableListOf<String>()
    private val layerIds = mutableListOf<String>()
    private var activeStyle: Style? = null
    private var snowCoverActive = false
    /**
     * refresh draws nothing while this MapInfo's layers list is empty.
     */
    private var layerSet: MapInfo = MapInfo.createDefault()

    private fun makeSourceId(tilesetId: String): String {
        return "${SNOWCOVER_SOURCE_PREFIX}_${tilesetId}"
    }

    override fun onStyleLoaded(style: Style?) {
        // Runs against the previous activeStyle before it is replaced, so the old layer leaves the
        // style that holds it.
        removeAddedLayers()
        // A null style or one with another URI disables drawing until a matching style loads.
        if (style?.styleURI != styleUri) {
            activeStyle = null
            return
        }
        activeStyle = style
        refresh()
    }

    override fun onModeChanged(mode: RadarMode) {
        val newActive = mode == RadarMode.SNOW_COVER
        if (newActive == snowCoverActive) return
        snowCoverActive = newActive
        refresh()
    }

    /**
     * The layer id is fixed, so at most one snow cover layer exists; an existing layer with that
     * id is returned unchanged, whatever source it reads from.
     */
    fun getOrCreateLayer(style: Style, sourceId: String): Layer {
        var layer = style.getLayer(SNOWCOVER_LAYER_ID)
        if (layer == null) {
            layer = makeLayer(sourceId)
            // Inserted at the same anchor layer the rain and snow controller uses.
            StyleHelper.addLayerAtAnchor(style, layer, "yj_weather_rainsnow_anchor")
            layerIds.add(SNOWCOVER_LAYER_ID)
        }
        return layer
    }

    /**
     * Only sources created here are recorded, so a source already in the style is never removed by
     * this controller.
     */
    fun addSourceIfAbsent(style: Style, sourceId: String, tilesetId: String) {
        if (style.getSource(sourceId) != null) return
        val source = vectorSource(sourceId) {
            url("mapbox://$tilesetId")
        }
        style.addSource(source)
        sourceIds.add(sourceId)
    }

    fun removeAddedLayers() {
        activeStyle?.let { style ->
            layerIds.forEach { style.removeStyleLayer(it) }
            sourceIds.forEach { style.removeStyleSource(it) }
        }
        layerIds.clear()
        sourceIds.clear()
    }

    fun makeLayer(sourceId: String): Layer = fillLayer(SNOWCOVER_LAYER_ID, sourceId) {
        sourceLayer("snowcover_0")

        // Only features whose DN property is below 14 are drawn; values 1 to 13 get listed colours
        // and anything else that passes, such as 0, falls back to black.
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
        fillOpacity(0.5)
        visibility(Visibility.VISIBLE)
    }

    fun refresh() {
        if (!snowCoverActive) {
            removeAddedLayers()
            return
        }
        // Nothing is drawn for an empty layers list.
        if (layerSet.layers.isEmpty()) {
            return
        }
        val style = activeStyle ?: return

        // Only the first entry is used; later entries are ignored.
        val layerItem = layerSet.layers[0]
        val sourceId = makeSourceId(layerItem.tilesetId)
        addSourceIfAbsent(style, sourceId, layerItem.tilesetId)
        getOrCreateLayer(style, sourceId)
    }

    fun setLayerSet(layerSet: MapInfo) {
        if (this.layerSet == layerSet) return
        // Removal comes first because the layer id is fixed: without it getOrCreateLayer would
        // find the old layer and keep it on the old tileset's source.
        removeAddedLayers()
        this.layerSet = layerSet
        refresh()
    }

    override fun onDestroy() {
        // Leaves activeStyle and the stored MapInfo as they are; only the added layer and source
        // are removed.
        removeAddedLayers()
    }

    companion object {
        private const val SNOWCOVER_LAYER_ID = "SNOW_COVER_LAYER"
        private const val SNOWCOVER_SOURCE_PREFIX = "SNOW_COVER_SOURCE"
    }
}
