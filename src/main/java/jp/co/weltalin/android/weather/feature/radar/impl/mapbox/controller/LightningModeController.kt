/*
 * Shows one lightning frame from a LayerSet on a Mapbox style, and only while the radar mode is
 * lightning. The selected frame is the set's currentIndex plus the time offset. refreshLayers adds
 * that frame's vector source and layer, then removes any other sources and layers this controller
 * added. The controller records the ids it adds, so cleanup never touches layers that were already
 * in the style. A style is used only when its URI matches the one given to the constructor.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.lt
import com.mapbox.maps.extension.style.expressions.dsl.generated.match
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.vectorSource
import com.mapbox.maps.extension.style.sources.getSource
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.map.LayerSet
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.addLayerAtAnchor

class LightningModeController(private val styleUri: String) : RadarModeController {
    private var lightningVisible: Boolean = false
    private var layerSet: LayerSet = LayerSet.OFF
    private var offset: Int = 0
    /**
     * -1 means no frame is selected; refreshLayers draws nothing while this is outside the list's
     * indices.
     */
    private var selectedIndex: Int = -1
    /**
     * Holds only ids this controller created; every removal goes through this list and
     * addedSourceIds.
     */
    private val addedLayerIds = mutableListOf<String>()
    private val addedSourceIds = mutableListOf<String>()
    private var style: Style? = null

    /**
     * The id joins the item's time and layer name, so two items with the same time but different
     * names get separate layers.
     */
    private fun buildLayerId(time: String, id: String): String = "LIGHTNING_LAYER_${time}_${id}"

    private fun buildSourceId(tileSetId: String): String = "LIGHTNING_SOURCE_${tileSetId}"

    /**
     * The id contains the layer name, so the name picks the anchor; createLayer uses the same test
     * to choose a symbol or a fill layer.
     */
    private fun anchorFor(layerId: String): String = if (layerId.contains("liden")) {
        "yj_weather_app_liden_anchor"
    } else {
        "yj_weather_app_thunder_anchor"
    }

    override fun onStyleLoaded(style: Style?) {
        // Runs while this.style still holds the old style, so earlier layers are removed from it
        // before the reference is replaced or nulled.
        removeAddedLayersAndSources()
        if (style?.styleURI != this.styleUri) {
            this.style = null
            return
        }
        this.style = style
        refreshLayers()
    }

    override fun setRadarMode(mode: RadarMode) {
        val visible = mode == RadarMode.LIGHTNING
        // An unchanged visibility returns early, so repeated mode updates don't rebuild layers.
        if (visible == lightningVisible) {
            return
        }
        lightningVisible = visible
        refreshLayers()
    }

    fun getOrAddLayer(style: Style, layerId: String, layerName: String, sourceId: String): Layer {
        // A layer already in the style is reused and not recorded, so later cleanup leaves it in
        // place.
        var layer = style.getLayer(layerId)
        if (layer == null) {
            layer = createLayer(layerId, layerName, sourceId)
            style.addLayerAtAnchor(layer, anchorFor(layerId))
            addedLayerIds.add(layerId)
        }
        return layer
    }

    fun addSourceIfAbsent(style: Style, sourceId: String, tilesetId: String) {
        if (style.getSource(sourceId) != null) {
            return
        }
        style.addSource(vectorSource(sourceId) {
            url("mapbox://$tilesetId")
        })
        addedSourceIds.add(sourceId)
    }

    fun removeAddedLayersAndSources() {
        // With no style, the recorded ids are forgotten without any removal call.
        style?.let { currentStyle ->
            addedLayerIds.forEach { layerId ->
                currentStyle.removeStyleLayer(layerId)
            }
            addedSourceIds.forEach { sourceId ->
                currentStyle.removeStyleSource(sourceId)
            }
        }
        addedLayerIds.clear()
        addedSourceIds.clear()
    }

    fun createLayer(layerId: String, layerName: String, sourceId: String): Layer {
        return if (layerId.contains("liden")) {
            createLidenLayer(layerId, layerName, sourceId)
        } else {
            createThunderLayer(layerId, layerName, sourceId)
        }
    }

    fun createLidenLayer(layerId: String, layerName: String, sourceId: String): Layer {
        // Icons may overlap and ignore placement, so every strike is drawn even when icons crowd
        // together.
        return symbolLayer(layerId, sourceId) {
            sourceLayer(layerName)
            iconImage("yj_weather_thunder")
            iconSize(0.4)
            iconAllowOverlap(true)
            iconIgnorePlacement(true)
            visibility(Visibility.VISIBLE)
        }
    }

    fun createThunderLayer(layerId: String, layerName: String, sourceId: String): Layer {
        return fillLayer(layerId, sourceId) {
            sourceLayer(layerName)
            // Features with DN of 6 or more are hidden. DN 1 is fully transparent and DN 2 to 5
            // get the listed colours. Any other value that passes the filter, such as 0, falls
            // through to black.
            filter(
                lt {
                    get("DN")
                    literal(6L)
                }
            )
            fillColor(
                match {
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
                    literal("#000000")
                }
            )
            fillAntialias(false)
            fillOpacity(0.55)
            visibility(Visibility.VISIBLE)
        }
    }

    override fun setTimeOffset(offset: Int) {
        // The offset is kept even when out of range, so setLayerSet can use it later. For example,
        // currentIndex 3 with offset -2 selects index 1. An out-of-range index leaves the current
        // frame shown.
        this.offset = offset

        val index = layerSet.currentIndex + offset
        if (index in 0 until layerSet.list.size) {
            if (selectedIndex == index) {
                return
            }
            selectedIndex = index
            refreshLayers()
        }
    }

    fun refreshLayers() {
        if (!lightningVisible) {
            removeAddedLayersAndSources()
            return
        }
        if (selectedIndex in layerSet.list.indices) {
            // Without a style the selection is kept and applied when a matching style loads.
            val loadedStyle = style ?: return
            val selectedItem = layerSet.list[selectedIndex]
            val layerId = buildLayerId(selectedItem.time, selectedItem.layerName)
            val sourceId = buildSourceId(selectedItem.tilesetId)

            // The source is added before the layer that reads from it, and the old frame is
            // removed only after the new one exists.
            addSourceIfAbsent(loadedStyle, sourceId, selectedItem.tilesetId)
            getOrAddLayer(loadedStyle, layerId, selectedItem.layerName, sourceId)

            // Drop every previously added source and layer except the selected ones
            addedLayerIds.filter { it != layerId }.forEach { orphanLayerId ->
                loadedStyle.removeStyleLayer(orphanLayerId)
                addedLayerIds.remove(orphanLayerId)
            }
            addedSourceIds.filter { it != sourceId }.forEach { orphanSourceId ->
                loadedStyle.removeStyleSource(orphanSourceId)
                addedSourceIds.remove(orphanSourceId)
            }
        }
    }

    fun setLayerSet(layerSet: LayerSet) {
        if (this.layerSet == layerSet) {
            return
        }
        // Old frames are cleared first. An out-of-range index then leaves nothing drawn until the
        // offset or the set changes.
        removeAddedLayersAndSources()
        this.layerSet = layerSet
        val index = layerSet.currentIndex + this.offset
        if (index !in this.layerSet.list.indices) {
            this.selectedIndex = -1
            return
        }
        this.selectedIndex = index
        refreshLayers()
    }

    override fun onDestroy() {
        // The style reference is kept. Only the added layers, the added sources and the selection
        // are reset.
        removeAddedLayersAndSources()
        selectedIndex = -1
    }

    companion object
}
