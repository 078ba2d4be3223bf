/*
 * Draws rain radar frames and an optional rainband line on a Mapbox style while the radar is in
 * rain mode. Each frame in the LayerSet becomes a fill layer over a vector tile source, and the
 * time offset plus the set's currentIndex picks which frame is visible. Every source and layer it
 * adds is recorded in id lists, so it can remove them again when the style reloads, the set
 * changes, rain mode ends or the controller is destroyed. Callers set the style, mode, set, offset
 * and rainband JSON in any order, and each setter refreshes whatever the current state allows.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller

import android.annotation.SuppressLint
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.lt
import com.mapbox.maps.extension.style.expressions.dsl.generated.match
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.generated.vectorSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.addLayerAtAnchor
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.addStyleSource
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.setLayerVisibility
import jp.co.weltalin.android.weather.core.radar.map.LayerSet
import jp.co.weltalin.android.weather.core.common.logger.AppLogger

internal class RainModeController(
    private val styleUri: String,
) : RadarModeController {

    companion object {
        private const val LAYER_RAINBAND = "RAINBAND_LAYER"
        private const val LAYER_RAIN = "RAIN_LAYER"
        private const val SOURCE_RAINBAND = "RAINBAND_SOURCE"
        private const val SOURCE_RAIN = "RAIN_SOURCE"
        private const val ANCHOR_RAIN = "yj_weather_rainradar_anchor"
        private const val ANCHOR_RAINBAND = "yj_weather_linearrainbelt_anchor"
    }

    /**
     * Stays null until a loaded style whose URI equals styleUri arrives, and every method that
     * touches the map returns early while it is null.
     */
    private var style: Style? = null
    private var rainMode: Boolean = false
    private var rainbandJson: String? = null
    private var layerSet: LayerSet = LayerSet.OFF
    /**
     * Kept so that setLayerSet can apply the last requested offset to a new set's currentIndex.
     */
    private var offset: Int = 0

    /**
     * Index into layerSet.list of the visible frame; -1 means no frame is selected and
     * refreshLayers draws nothing.
     */
    private var selectedIndex: Int = -1

    /**
     * Ids of frame sources and layers this class added, so that only those are removed and the
     * style's own items are left alone.
     */
    private val addedSourceIds: MutableList<String> = mutableListOf()
    private val addedLayerIds: MutableList<String> = mutableListOf()

    /**
     * Non-null only while the rainband source and layer are on the style; addRainband uses this to
     * avoid adding them twice.
     */
    private var rainbandSourceId: String? = null
    private var rainbandLayerId: String? = null

    /**
     * Layer ids include time and layer name, so each frame gets its own layer even when frames
     * share a tileset.
     */
    private fun rainLayerId(time: String, layerId: String): String = "${LAYER_RAIN}_${time}_$layerId"

    /**
     * Source ids depend only on the tileset, so frames with the same tilesetId share a single
     * vector source.
     */
    private fun rainSourceId(tilesetId: String): String = "${SOURCE_RAIN}_$tilesetId"

    fun makeFillLayer(layerId: String, layerName: String, sourceId: String): Layer {
        return fillLayer(layerId, sourceId) {
            sourceLayer(layerName)
            // Features with DN of 15 or more are not drawn.
            filter(
                lt {
                    get("DN")
                    literal(15)
                },
            )
            // DN values 1 to 14 each map to a color; any other drawn value falls through to the
            // last literal.
            fillColor(
                match {
                    get("DN")
                    literal(1)
                    literal("#CCFFFF")
                    literal(2)
                    literal("#66FFFF")
                    literal(3)
                    literal("#00CCFF")
                    literal(4)
                    literal("#0099FF")
                    literal(5)
                    literal("#3366FF")
                    literal(6)
                    literal("#33FF00")
                    literal(7)
                    literal("#33CC00")
                    literal(8)
                    literal("#199900")
                    literal(9)
                    literal("#FFFF00")
                    literal(10)
                    literal("#FFCC00")
                    literal(11)
                    literal("#FF9900")
                    literal(12)
                    literal("#FF5066")
                    literal(13)
                    literal("#FF0000")
                    literal(14)
                    literal("#B70014")
                    literal("#000000")
                },
            )
            fillAntialias(false)
            // refreshLayers overrides this opacity for every frame it places, setting 0.0 on
            // frames that are not selected.
            fillOpacity(0.5)
            visibility(Visibility.VISIBLE)
        }
    }

    private fun rainbandLayer(): Layer {
        return lineLayer(LAYER_RAINBAND, SOURCE_RAINBAND) {
            lineColor("#F30216")
            lineWidth(4.0)
            visibility(Visibility.VISIBLE)
        }
    }

    /**
     * Pushes rainbandJson into the GeoJSON source: null hides the line, and JSON that fails to
     * parse also hides it and logs the exception instead of throwing.
     */
    private fun updateRainband() {
        val style = style ?: return
        val geojson = rainbandJson
        if (geojson == null) {
            style.setLayerVisibility(LAYER_RAINBAND, false)
        } else {
            try {
                style.getSourceAs<GeoJsonSource>(SOURCE_RAINBAND)?.featureCollection(FeatureCollection.fromJson(geojson))
                style.setLayerVisibility(LAYER_RAINBAND, true)
            } catch (e: Exception) {
                style.setLayerVisibility(LAYER_RAINBAND, false)
                AppLogger.error(e)
            }
        }
    }

    override fun onStyleLoaded(style: Style?) {
        // Uses the previous style reference, so items added to the old style are removed before
        // the reference is replaced.
        clearStyleItems()

        // A null style or one with another URI leaves the controller detached until a matching
        // style loads.
        if (style?.styleURI != styleUri) {
            this.style = null
            return
        }

        this.style = style

        addRainband()

        refreshLayers()
    }

    override fun setRadarMode(mode: RadarMode) {
        val isRainMode = mode == RadarMode.RAIN
        // Repeating the current mode does nothing; leaving rain mode reaches refreshLayers, which
        // clears every added item.
        if (isRainMode == rainMode) return
        rainMode = isRainMode

        addRainband()

        refreshLayers()
    }

    /**
     * Reuses a layer already on the style under this id; only a newly created layer is recorded in
     * addedLayerIds.
     */
    fun getOrAddLayer(style: Style, layerId: String, layerName: String, sourceId: String): Layer {
        return style.getLayer(layerId) ?: run {
            makeFillLayer(layerId, layerName, sourceId).also {
                style.addLayerAtAnchor(it, ANCHOR_RAIN)
                addedLayerIds.add(layerId)
            }
        }
    }

    /**
     * Only sources created here are recorded, so clearStyleItems never removes a source of the
     * same id that it did not add.
     */
    fun addTileSourceIfAbsent(style: Style, sourceId: String, tilesetId: String) {
        if (style.getSource(sourceId) != null) return
        style.addSource(
            vectorSource(sourceId) {
                url("mapbox://$tilesetId")
            },
        )
        addedSourceIds.add(sourceId)
    }

    /**
     * Requires a style, rain mode, and no rainband already present; afterwards updateRainband
     * fills the source with the current JSON.
     */
    fun addRainband() {
        val style = style ?: return

        if (!rainMode) return

        if (rainbandSourceId != null) return

        style.addStyleSource(geoJsonSource(SOURCE_RAINBAND))

        style.addLayerAtAnchor(rainbandLayer(), ANCHOR_RAINBAND)

        rainbandSourceId = SOURCE_RAINBAND
        rainbandLayerId = LAYER_RAINBAND

        updateRainband()
    }

    /**
     * Removes items from the style only when one is attached, but always empties the tracking
     * lists so a later style starts fresh.
     */
    fun clearStyleItems() {
        style?.let {
            addedLayerIds.forEach { id -> it.removeStyleLayer(id) }
            addedSourceIds.forEach { id -> it.removeStyleSource(id) }

            rainbandLayerId?.let { id -> it.removeStyleLayer(id) }
            rainbandSourceId?.let { id -> it.removeStyleSource(id) }
        }
        addedLayerIds.clear()
        addedSourceIds.clear()
        rainbandLayerId = null
        rainbandSourceId = null
    }

    /**
     * An index outside the list keeps the previous frame selected; for example currentIndex 4,
     * offset 3 and a list of 6 gives 7, so nothing changes.
     */
    override fun setTimeOffset(offset: Int) {
        this.offset = offset

        val index = layerSet.currentIndex + offset

        if (index < 0 || index >= layerSet.list.size) return
        if (selectedIndex == index) return
        selectedIndex = index

        refreshLayers()
    }

    /**
     * Keeps the selected frame and its direct neighbours on the map, for example selectedIndex 0
     * in a list of 5 yields indices 0 and 1, then removes any frame layer or source that is no
     * longer needed.
     */
    @SuppressLint("CheckResult")
    fun refreshLayers() {
        if (!rainMode) {
            clearStyleItems()
            return
        }

        // Rain mode with no valid selection leaves existing items in place and returns.
        if (selectedIndex < 0 || selectedIndex >= layerSet.list.size) return

        val style = style ?: return

        val newLayerIds = mutableSetOf<String>()
        val newSourceIds = mutableSetOf<String>()

        // Keeps the neighbouring frames loaded; only the selected one is shown
        val requiredIndices = (selectedIndex - 1..selectedIndex + 1).filter { it in layerSet.list.indices }
        for (i in requiredIndices) {
            val layer = layerSet.list[i]
            val layerId = rainLayerId(layer.time, layer.layerName)
            val sourceId = rainSourceId(layer.tilesetId)

            addTileSourceIfAbsent(style, sourceId, layer.tilesetId)

            val newLayer = getOrAddLayer(style, layerId, layer.layerName, sourceId) as FillLayer
            // Neighbour frames stay loaded but fully transparent, so moving one step only changes
            // opacity.
            val opacity = if (i == selectedIndex) 0.5 else 0.0
            newLayer.fillOpacity(opacity)

            newSourceIds.add(sourceId)
            newLayerIds.add(layerId)
        }

        // filter builds a separate list, so removing from addedLayerIds inside forEach does not
        // change the list being iterated.
        addedLayerIds.filter { !newLayerIds.contains(it) }.forEach { layerId ->
            style.removeStyleLayer(layerId)
            addedLayerIds.remove(layerId)
        }

        addedSourceIds.filter { !newSourceIds.contains(it) }.forEach { sourceId ->
            style.removeStyleSource(sourceId)
            addedSourceIds.remove(sourceId)
        }
    }

    /**
     * An equal set is ignored; otherwise all items are cleared and the index is recomputed from
     * the stored offset, for example currentIndex 3 with offset -2 selects index 1.
     */
    fun setLayerSet(layerSet: LayerSet) {
        if (this.layerSet == layerSet) return

        clearStyleItems()
        this.layerSet = layerSet

        // If the new set cannot hold the index, selectedIndex is cleared and no layers are added.
        val index = layerSet.currentIndex + offset
        // On an out-of-range index the method returns before addRainband, so the rainband is not
        // re-added either.
        selectedIndex = -1
        if (index < 0 || index >= this.layerSet.list.size) return
        selectedIndex = index

        addRainband()
        refreshLayers()
    }

    /**
     * The same JSON is ignored; a change is applied at once if the rainband source is present.
     */
    fun setRainbandJson(rainband: String?) {
        if (rainbandJson == rainband) return
        rainbandJson = rainband
        updateRainband()
    }

    /**
     * Removes all added items and the selection; the style reference itself is not cleared.
     */
    override fun onDestroy() {
        clearStyleItems()
        selectedIndex = -1
    }
}
