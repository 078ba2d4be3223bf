/*
 * Draws a typhoon overlay on a Mapbox map: one vector tile source plus a fixed stack of circle,
 * line, fill, fill-extrusion and symbol layers, each filtered from the "typhoon" source layer by
 * CLASSID or PTTYPE values. onStyleLoaded, setLayerSet and setRadarMode all feed into
 * updateAllLayers, which builds the overlay only when typhoon mode is on, a matching style is held
 * and the layer set has a frame. The controller records which sources and layers it added so
 * clearAddedLayers can take them off again. Any change of style or layer set clears the old
 * overlay before building a new one.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import android.graphics.Color
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.any
import com.mapbox.maps.extension.style.expressions.dsl.generated.eq
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.expressions.dsl.generated.match
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.circleLayer
import com.mapbox.maps.extension.style.layers.generated.fillExtrusionLayer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.vectorSource
import com.mapbox.maps.extension.style.sources.getSource
import jp.co.weltalin.android.yjtop.domain.model.MapLayerSet

class TyphoonModeController {

    companion object

    /**
     * Mirrors RadarMode.isTyphoon from the last setRadarMode call; while false, updateAllLayers
     * strips the overlay instead of building it.
     */
    private var typhoonEnabled: Boolean = false
    /**
     * Null unless onStyleLoaded received the one accepted style, so every style call below becomes
     * a no-op on other styles.
     */
    private var style: Style? = null
    /**
     * Only ids this controller created are listed here, so clearing never touches sources or
     * layers that came with the style itself.
     */
    private val addedSourceIds: MutableList<String> = mutableListOf()
    private val addedLayerIds: MutableList<String> = mutableListOf()

    /**
     * Compared by equality in setLayerSet to skip rebuilding when an equal set arrives.
     */
    private var layerSet: MapLayerSet = MapLayerSet.EMPTY

    /**
     * Derives one source id per tileset, e.g. tileset "abc" gives "TYPHOON_SOURCE_abc", so a new
     * tileset gets a new source.
     */
    private fun createSourceId(tilesetId: String) = "TYPHOON_SOURCE_$tilesetId"

    /**
     * Returns the style's existing layer when one with this id is already present, without
     * recording it; otherwise builds it with makeLayer, appends it on top of the style and records
     * the id for later removal.
     */
    fun getOrAddLayer(sourceId: String, layerId: String, makeLayer: (String, String) -> Layer): Layer {
        style?.getLayer(layerId)?.let { return it }

        val layer = makeLayer(sourceId, layerId)
        style?.addLayer(layer)
        addedLayerIds.add(layerId)
        return layer
    }

    /**
     * Skips both adding and recording when the style already holds this source id, so repeated
     * updates do not duplicate the source.
     */
    fun addSourceIfAbsent(sourceId: String, tilesetId: String) {
        if (style?.getSource(sourceId) != null) return

        val source = vectorSource(sourceId) {
            // The source streams the tileset straight from Mapbox by its tileset id.
            url("mapbox://$tilesetId")
        }
        style?.addSource(source)
        addedSourceIds.add(sourceId)
    }

    /**
     * Layers are removed before sources because Mapbox will not remove a source that layers still
     * use; both lists are emptied even when style is null.
     */
    fun clearAddedLayers() {
        addedLayerIds.forEach { layerId ->
            style?.removeStyleLayer(layerId)
        }
        addedLayerIds.clear()

        addedSourceIds.forEach { sourceId ->
            style?.removeStyleSource(sourceId)
        }
        addedSourceIds.clear()
    }

    /**
     * Marks features whose CLASSID is 10 with a small circle.
     */
    fun makeCurrentCenterLayer(sourceId: String, layerId: String): Layer =
        circleLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                eq {
                    get("CLASSID")
                    literal(10L)
                }
            )
            circleColor("#1E26B9")
            circleRadius(4.0)
            visibility(Visibility.VISIBLE)
        }

    /**
     * Draws outlines for CLASSID 80, 32 and 22, each with its own colour.
     */
    fun makeCurrentLineLayer(sourceId: String, layerId: String): Layer =
        lineLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                any {
                    eq {
                        get("CLASSID")
                        literal(80L)
                    }
                    eq {
                        get("CLASSID")
                        literal(32L)
                    }
                    eq {
                        get("CLASSID")
                        literal(22L)
                    }
                }
            )
            lineColor(
                match {
                    get("CLASSID")
                    literal(80L); literal("#1E26B9")
                    literal(32L); literal("#F2FA00")
                    literal(22L); literal("#F4352B")
                    // Fallback colour required by match; the filter above admits only the three
                    // listed ids, so it is not reached.
                    literal("#F5F5F5")
                }
            )
            lineWidth(1.0)
            visibility(Visibility.VISIBLE)
        }

    fun makeDateLabelLayer(sourceId: String, layerId: String): Layer =
        symbolLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                eq {
                    get("CLASSID")
                    literal(60L)
                }
            )
            // Label text is read straight from each feature's DATETIME_LABEL property.
            textField(get { literal("DATETIME_LABEL") })
            textAllowOverlap(false)
            textHaloWidth(2.0)
            textAnchor(TextAnchor.BOTTOM)
            textSize(14.0)
            textColor(Color.WHITE)
            textHaloColor(Color.BLACK)
            visibility(Visibility.VISIBLE)
        }

    /**
     * PTTYPE 5 features get the thick outer line; its offset value is defined outside this class.
     */
    fun makeProbabilityCircleLayer(sourceId: String, layerId: String): Layer =
        lineLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                eq {
                    get("PTTYPE")
                    literal(5L)
                }
            )
            lineColor("#6A0004")
            lineWidth(2.5)
            visibility(Visibility.VISIBLE)
            lineOffset(readProbabilityCircleLineOffset)
        }

    /**
     * Thinner line over the same PTTYPE 5 features; it is added before the thick line, so it
     * renders beneath it.
     */
    fun makeProbabilityCircleShadowLayer(sourceId: String, layerId: String): Layer =
        lineLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                eq {
                    get("PTTYPE")
                    literal(5L)
                }
            )
            lineColor("#F5F5F5")
            lineWidth(1.0)
            visibility(Visibility.VISIBLE)
            lineOffset(readProbabilityCircleShadowLineOffset)
        }

    /**
     * Covers PTTYPE 1 to 4, the features kept apart from the PTTYPE 5 circle.
     */
    fun makeProbabilityCircleTangentLayer(sourceId: String, layerId: String): Layer =
        lineLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                any {
                    eq {
                        get("PTTYPE")
                        literal(1L)
                    }
                    eq {
                        get("PTTYPE")
                        literal(2L)
                    }
                    eq {
                        get("PTTYPE")
                        literal(3L)
                    }
                    eq {
                        get("PTTYPE")
                        literal(4L)
                    }
                }
            )
            lineColor("#6A0004")
            lineWidth(2.5)
            visibility(Visibility.VISIBLE)
            lineOffset(readProbabilityCircleTangentLineOffset)
        }

    fun makeProbabilityCircleTangentShadowLayer(sourceId: String, layerId: String): Layer =
        lineLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                any {
                    eq {
                        get("PTTYPE")
                        literal(1L)
                    }
                    eq {
                        get("PTTYPE")
                        literal(2L)
                    }
                    eq {
                        get("PTTYPE")
                        literal(3L)
                    }
                    eq {
                        get("PTTYPE")
                        literal(4L)
                    }
                }
            )
            lineColor("#F5F5F5")
            lineWidth(1.0)
            visibility(Visibility.VISIBLE)
            lineOffset(readProbabilityCircleTangentLineLabelOffset)
        }

    /**
     * Semi-transparent fill for CLASSID 22, matching the outline colour used for 22 in
     * makeCurrentLineLayer.
     */
    fun makeStormAreaLayer(sourceId: String, layerId: String): Layer =
        fillLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                eq {
                    get("CLASSID")
                    literal(22L)
                }
            )
            fillColor("#F4352B")
            fillOpacity(0.4)
            visibility(Visibility.VISIBLE)
        }

    /**
     * An extrusion is used instead of a plain fill so the area can take an image pattern; the
     * pattern name must match an image already in the style, and the 0 to 2 height keeps it almost
     * flat.
     */
    fun makeStormWarningAreaLayer(sourceId: String, layerId: String): Layer =
        fillExtrusionLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                eq {
                    get("CLASSID")
                    literal(9L)
                }
            )
            fillExtrusionBase(0.0)
            fillExtrusionHeight(2.0)
            fillExtrusionPattern("Anime_2.png")
            fillExtrusionOpacity(0.4)
            visibility(Visibility.VISIBLE)
        }

    /**
     * Semi-transparent fill for CLASSID 32, matching the outline colour used for 32 in
     * makeCurrentLineLayer.
     */
    fun makeStrongWindAreaLayer(sourceId: String, layerId: String): Layer =
        fillLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                eq {
                    get("CLASSID")
                    literal(32L)
                }
            )
            fillColor("#F2FA00")
            fillOpacity(0.4)
            visibility(Visibility.VISIBLE)
        }

    fun makeTyphoonLabelLayer(sourceId: String, layerId: String): Layer =
        symbolLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                eq {
                    get("CLASSID")
                    literal(50L)
                }
            )
            textAllowOverlap(false)
            textHaloWidth(2.0)
            textAnchor(TextAnchor.BOTTOM)
            textSize(14.0)
            textColor(Color.WHITE)
            textHaloColor(Color.BLACK)
            // When TNAME is empty the label is empty; otherwise it shows HGRANK followed by a
            // colon, e.g. HGRANK "A" gives "A:".
            textField(
                match {
                    get {
                        literal("TNAME")
                    }
                    literal(""); literal("")
                    concat {
                        get("HGRANK")
                        literal(":")
                    }
                }
            )
            visibility(Visibility.VISIBLE)
        }

    fun onDestroy() {
        clearAddedLayers()
    }

    /**
     * Clearing runs while the previous style is still held, so the old overlay is removed from the
     * style that owns it before the reference is replaced.
     */
    fun onStyleLoaded(style: Style?) {
        // 状態をクリア
        clearAddedLayers()

        // styleを参照
        if (style?.styleURI != "mapbox://styles/example-account/typhoon-style-id") {
            // Any other style, or null, drops the reference, so later updates cannot add the
            // overlay to it.
            this.style = null
            return
        }
        this.style = style

        updateAllLayers()
    }

    /**
     * Call order here sets draw order, since each new layer goes on top: area fills first, then
     * lines, the centre marker, the probability circle, and the two label layers last.
     */
    fun updateAllLayers() {
        if (!typhoonEnabled) {
            clearAddedLayers()
            return
        }
        // With no frames the method returns without clearing, so whatever is already drawn stays.
        if (layerSet.frameList.isEmpty()) return

        // 台風モードでは先頭のフレームだけを使う
        val typhoonFrame = layerSet.frameList[0]

        // Only frameList[0] is used; any later frames are ignored in this mode.
        val sourceId = createSourceId(typhoonFrame.tileSet)
        addSourceIfAbsent(sourceId, typhoonFrame.tileSet)

        getOrAddLayer(sourceId, "STORM_WARNING_AREA_LAYER", ::makeStormWarningAreaLayer)
        getOrAddLayer(sourceId, "STRONG_WIND_AREA_LAYER", ::makeStrongWindAreaLayer)
        getOrAddLayer(sourceId, "STORM_AREA_LAYER", ::makeStormAreaLayer)
        getOrAddLayer(sourceId, "PROBABILITY_CIRCLE_TANGENT_SHADOW_LAYER", ::makeProbabilityCircleTangentShadowLayer)
        getOrAddLayer(sourceId, "PROBABILITY_CIRCLE_TANGENT_LAYER", ::makeProbabilityCircleTangentLayer)
        getOrAddLayer(sourceId, "CURRENT_LINE_LAYER", ::makeCurrentLineLayer)
        getOrAddLayer(sourceId, "CURRENT_CENTER_LAYER", ::makeCurrentCenterLayer)
        getOrAddLayer(sourceId, "PROBABILITY_CIRCLE_SHADOW_LAYER", ::makeProbabilityCircleShadowLayer)
        getOrAddLayer(sourceId, "PROBABILITY_CIRCLE_LAYER", ::makeProbabilityCircleLayer)
        getOrAddLayer(sourceId, "DATE_LABEL_LAYER", ::makeDateLabelLayer)
        getOrAddLayer(sourceId, "TYPHOON_LABEL_LAYER", ::makeTyphoonLabelLayer)
    }

    fun setLayerSet(layerSet: MapLayerSet) {
        if (this.layerSet == layerSet) return

        // The new set may name a different tileset and so a different source id, so the old source
        // and layers are removed first.
        clearAddedLayers()

        this.layerSet = layerSet

        updateAllLayers()
    }

    fun setRadarMode(mode: RadarMode) {
        // Only a change of the isTyphoon flag matters; switching between two modes that agree on
        // it triggers nothing.
        val enabled = mode.isTyphoon
        if (enabled == typhoonEnabled) return
        typhoonEnabled = enabled

        updateAllLayers()
    }

}
