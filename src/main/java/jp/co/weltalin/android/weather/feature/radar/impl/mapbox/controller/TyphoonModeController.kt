/*
 * Draws a typhoon overlay on a Mapbox map by adding one vector source and twelve styled layers to
 * the loaded style while typhoon radar mode is on. Three inputs drive it: onStyleLoaded stores the
 * style only when its URI equals styleUri, setRadarMode switches the mode, and updateLayerSet
 * replaces the typhoon data. Each of these ends in updateAllLayer. That method builds the layers
 * only when the mode is on, a style is stored and the layer set has items, and it removes what
 * this controller added when the mode is off. The ids it adds are tracked in sourceIds and
 * layerIds so that clearLayers removes exactly those.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller

import android.annotation.SuppressLint
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.all
import com.mapbox.maps.extension.style.expressions.dsl.generated.any
import com.mapbox.maps.extension.style.expressions.dsl.generated.eq
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.expressions.dsl.generated.match
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.generated.circleLayer
import com.mapbox.maps.extension.style.layers.generated.fillExtrusionLayer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconTextFit
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.vectorSource
import com.mapbox.maps.extension.style.sources.getSource
import jp.co.weltalin.android.weather.core.radar.RadarMode
import com.mapbox.maps.extension.style.layers.addLayerAbove
import jp.co.weltalin.android.weather.core.radar.map.TyphoonLayerSet

/**
 * styleUri is the only style URI this controller draws on; once any other style has loaded, no
 * layers are built until a style with this URI loads.
 */
internal class TyphoonModeController(
    private val styleUri: String,
) : RadarModeController {
    /**
     * Holds the style only while its URI matches styleUri; while null, updateAllLayer adds nothing
     * and clearLayers only empties the id lists.
     */
    private var style: Style? = null

    /**
     * Starts false, so nothing is drawn until setRadarMode receives TYPHOON.
     */
    private var typhoonMode: Boolean = false

    /**
     * Ids of sources and layers this controller added, in insertion order. The last layer id is
     * the anchor for the next layer, which is why creation order decides stacking.
     */
    private val sourceIds: ArrayList<String> = arrayListOf()
    private val layerIds: ArrayList<String> = arrayListOf()

    /**
     * Starts empty, so updateAllLayer draws nothing until updateLayerSet supplies items.
     */
    private var layerSet: TyphoonLayerSet = TyphoonLayerSet.empty()

    /**
     * For example, tileset id "abc" gives source id "TYPHOON_SOURCE_abc", so each tileset gets its
     * own source.
     */
    private fun tilesetSourceId(tilesetId: String) = "TYPHOON_SOURCE_$tilesetId"

    /**
     * When a layer with this id already exists in the style, it is returned as is: it is not
     * moved, recorded or rebuilt, so clearLayers will not remove it.
     */
    fun getOrMakeLayer(style: Style, sourceId: String, layerId: String, makeLayer: (String, String) -> Layer): Layer =
        style.getLayer(layerId) ?: run {
            // Each new layer is placed above the previous one, so the first call in updateAllLayer
            // ends up lowest and the last call ends up on top.
            makeLayer(sourceId, layerId).also { layer ->
                // New layers are placed above the last layer created here, starting at the typhoon
                // anchor layer of the style
                style.addLayerAbove(layer, layerIds.lastOrNull() ?: "yj_weather_typhoon_anchor")
                // Recording the id makes this layer the anchor for the next one and lets
                // clearLayers remove it.
                layerIds.add(layerId)
            }
        }

    /**
     * Adds a vector source that reads the Mapbox tileset named by tilesetId.
     */
    fun addVectorSource(style: Style, sourceId: String, tilesetId: String) {
        // When the source already exists, it returns early without recording the id, so
        // clearLayers leaves that source in place.
        if (style.getSource(sourceId) != null) {
            return
        }

        style.addSource(
            vectorSource(sourceId) {
                url("mapbox://$tilesetId")
            },
        )

        sourceIds.add(sourceId)
    }

    /**
     * Removes every tracked layer and source from the stored style, then forgets the ids. The
     * lists are emptied even when no style is stored.
     */
    fun clearLayers() {
        style?.let { style ->
            layerIds.forEach {
                style.removeStyleLayer(it)
            }
            // Layers are removed before sources because Mapbox cannot remove a source that a layer
            // still uses.
            sourceIds.forEach {
                style.removeStyleSource(it)
            }
        }

        layerIds.clear()
        sourceIds.clear()
    }

    /**
     * Called on each style load. clearLayers runs first, while this.style still points to the
     * previously stored style, so removals target that style and the id lists start empty for the
     * new one.
     */
    override fun onStyleLoaded(style: Style?) {
        clearLayers()

        // A null style also takes this branch, because null never equals styleUri.
        if (style?.styleURI != styleUri) {
            this.style = null
            return
        }

        this.style = style

        updateAllLayer()
    }

    /**
     * Only TYPHOON turns the overlay on; any other mode turns it off.
     */
    override fun setRadarMode(mode: RadarMode) {
        val typhoon = mode == RadarMode.TYPHOON

        // Repeating the current mode does nothing, so layers are not rebuilt.
        if (typhoon == typhoonMode) {
            return
        }

        typhoonMode = typhoon

        updateAllLayer()
    }

    /**
     * Each early return below leaves existing layers untouched, except when the mode is off, which
     * clears them.
     */
    fun updateAllLayer() {
        if (!typhoonMode) {
            clearLayers()
            return
        }

        if (layerSet.items().isEmpty()) {
            return
        }

        val style = style ?: return

        // Only the first item of the layer set supplies the tileset; the other items are not read
        // here.
        val first = layerSet.items()[0]

        val sourceId = tilesetSourceId(first.tilesetId())

        addVectorSource(style, sourceId, first.tilesetId())

        // The order of these calls is the stacking order from bottom to top: the fill layer sits
        // lowest, and each shadow line is created just before its matching sharp line so that it
        // lies beneath it.
        getOrMakeLayer(style, sourceId, PROBABILITY_CIRCLE_FILL_LAYER, ::makeProbabilityCircleFillLayer)
        getOrMakeLayer(style, sourceId, STORM_WARNING_AREA_LAYER, ::makeStormWarningAreaLayer)
        getOrMakeLayer(style, sourceId, STRONG_WIND_AREA_LAYER, ::makeStrongWindAreaLayer)
        getOrMakeLayer(style, sourceId, STORM_AREA_LAYER, ::makeStormAreaLayer)
        getOrMakeLayer(style, sourceId, PROBABILITY_CIRCLE_TANGENT_SHADOW_LAYER, ::makeProbabilityCircleTangentShadowLayer)
        getOrMakeLayer(style, sourceId, PROBABILITY_CIRCLE_TANGENT_LAYER, ::makeProbabilityCircleTangentLayer)
        getOrMakeLayer(style, sourceId, CURRENT_LINE_LAYER, ::makeCurrentLineLayer)
        getOrMakeLayer(style, sourceId, CURRENT_CENTER_LAYER, ::makeCurrentCenterLayer)
        getOrMakeLayer(style, sourceId, PROBABILITY_CIRCLE_SHADOW_LAYER, ::makeProbabilityCircleShadowLayer)
        getOrMakeLayer(style, sourceId, PROBABILITY_CIRCLE_LINE_LAYER, ::makeProbabilityCircleLineLayer)
        getOrMakeLayer(style, sourceId, DATE_LABEL_LAYER, ::makeDateLabelLayer)
        getOrMakeLayer(style, sourceId, TYPHOON_LABEL_LAYER, ::makeTyphoonLabelLayer)
    }

    /**
     * An equal layer set is ignored. Otherwise the old layers and source are removed before the
     * new set is stored, so the source for the new tileset is built fresh.
     */
    fun updateLayerSet(layerSet: TyphoonLayerSet) {
        if (layerSet == this.layerSet) {
            return
        }

        clearLayers()

        this.layerSet = layerSet

        updateAllLayer()
    }

    /**
     * Returns the south-west and north-east corners of the layer set's bounds, or an empty list
     * when it has no bounds.
     */
    fun boundsPoints(): List<Point> =
        layerSet.bounds()?.let { bounds ->
            listOf(
                Point.fromLngLat(bounds.west(), bounds.south()),
                Point.fromLngLat(bounds.east(), bounds.north()),
            )
        } ?: listOf()

    /**
     * Removes this controller's layers and sources from the stored style.
     */
    override fun onDestroy() {
        clearLayers()
    }

    /**
     * Draws features whose CLASSID is 45 and whose OBJTYPE is "polyline" as a thin white line,
     * nearly opaque.
     */
    @SuppressLint("IncorrectNumberOfArgumentsInExpression")
    internal fun makeProbabilityCircleTangentLayer(sourceId: String, layerId: String): Layer =
        lineLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                all {
                    eq {
                        get("CLASSID")
                        literal(45)
                    }
                    eq {
                        get("OBJTYPE")
                        literal("polyline")
                    }
                },
            )

            lineColor("#FFFFFF")
            lineWidth(1.5)
            lineOpacity(0.9)
            visibility(Visibility.VISIBLE)
        }

    /**
     * Uses the same features as the tangent layer but draws them wider, blurred and half
     * transparent in blue. Because it is created first, it shows as a shadow under that line.
     */
    @SuppressLint("IncorrectNumberOfArgumentsInExpression")
    internal fun makeProbabilityCircleTangentShadowLayer(sourceId: String, layerId: String): Layer =
        lineLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                all {
                    eq {
                        get("CLASSID")
                        literal(45)
                    }
                    eq {
                        get("OBJTYPE")
                        literal("polyline")
                    }
                },
            )

            lineColor("#1E26B9")
            lineWidth(2.5)
            lineOpacity(0.5)
            lineBlur(1.0)
            visibility(Visibility.VISIBLE)
        }

    /**
     * Fills polygons with CLASSID 20 in red at 20% opacity.
     */
    @SuppressLint("IncorrectNumberOfArgumentsInExpression")
    internal fun makeStormAreaLayer(sourceId: String, layerId: String): Layer =
        fillLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                eq {
                    get("CLASSID")
                    literal(20)
                },
            )
            fillColor("#FF0000")
            fillOpacity(0.2)
            visibility(Visibility.VISIBLE)
        }

    /**
     * Features with CLASSID 50, 55 or 20 are drawn as a red fill extrusion. CLASSID 20 is also
     * filled by the storm area layer and the probability fill layer, so those areas get several
     * overlapping fills.
     */
    @SuppressLint("IncorrectNumberOfArgumentsInExpression")
    internal fun makeStormWarningAreaLayer(sourceId: String, layerId: String): Layer =
        fillExtrusionLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                any {
                    eq {
                        get("CLASSID")
                        literal(50)
                    }
                    eq {
                        get("CLASSID")
                        literal(55)
                    }
                    eq {
                        get("CLASSID")
                        literal(20)
                    }
                },
            )

            fillExtrusionColor("#FF0000")
            fillExtrusionOpacity(0.2)
            visibility(Visibility.VISIBLE)
        }

    /**
     * Fills CLASSID 30 polygons in yellow at 25% opacity, with antialiasing turned off.
     */
    @SuppressLint("IncorrectNumberOfArgumentsInExpression")
    internal fun makeStrongWindAreaLayer(sourceId: String, layerId: String): Layer =
        fillLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                eq {
                    get("CLASSID")
                    literal(30)
                },
            )

            fillColor("#F2FA00")
            fillAntialias(false)
            fillOpacity(0.25)
            visibility(Visibility.VISIBLE)
        }

    /**
     * Marks CLASSID 10 points with a blue dot of radius 4. The typhoon label layer uses the same
     * features for its text.
     */
    @SuppressLint("IncorrectNumberOfArgumentsInExpression")
    internal fun makeCurrentCenterLayer(sourceId: String, layerId: String): Layer =
        circleLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                eq {
                    get("CLASSID")
                    literal(10)
                },
            )

            circleColor("#1E26B9")
            circleRadius(4.0)
            visibility(Visibility.VISIBLE)
        }

    /**
     * Draws lines with CLASSID 80, 32 or 22, each in its own color.
     */
    @SuppressLint("IncorrectNumberOfArgumentsInExpression")
    internal fun makeCurrentLineLayer(sourceId: String, layerId: String): Layer =
        lineLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                any {
                    eq {
                        get("CLASSID")
                        literal(80)
                    }
                    eq {
                        get("CLASSID")
                        literal(32)
                    }
                    eq {
                        get("CLASSID")
                        literal(22)
                    }
                },
            )

            // The match maps 80 to blue, 32 to yellow and 22 to red. The final light gray is the
            // fallback, used only for values the filter above already excludes.
            lineColor(
                match {
                    get("CLASSID")
                    literal(80)
                    literal("#1E26B9")
                    literal(32)
                    literal("#F2FA00")
                    literal(22)
                    literal("#F4352B")
                    literal("#F5F5F5")
                },
            )
            lineWidth(1.0)
            visibility(Visibility.VISIBLE)
        }

    /**
     * Labels CLASSID 60 points with their DISPNAME text.
     */
    @SuppressLint("IncorrectNumberOfArgumentsInExpression")
    internal fun makeDateLabelLayer(sourceId: String, layerId: String): Layer =
        symbolLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                eq {
                    get("CLASSID")
                    literal(60)
                },
            )

            textField(get("DISPNAME"))
            textSize(14.0)
            // The negative x offset pushes the text left of the point. The variable anchors let
            // placement try top-right, right and bottom-right anchors, and it keeps the first one
            // that does not collide.
            textOffset(listOf(-0.5, 0.0))
            textVariableAnchor(
                listOf(
                    TextAnchor.TOP_RIGHT.value,
                    TextAnchor.RIGHT.value,
                    TextAnchor.BOTTOM_RIGHT.value,
                ),
            )

            textColor("#1E26B9")
            textHaloColor("#FFFFFF")
            textHaloWidth(1.0)
            visibility(Visibility.VISIBLE)
        }

    /**
     * Covers CLASSID 50, 55, 20 and 40 with a faint white extrusion; it is the lowest layer this
     * controller creates.
     */
    @SuppressLint("IncorrectNumberOfArgumentsInExpression")
    internal fun makeProbabilityCircleFillLayer(sourceId: String, layerId: String): Layer =
        fillExtrusionLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                any {
                    eq {
                        get("CLASSID")
                        literal(50)
                    }
                    eq {
                        get("CLASSID")
                        literal(55)
                    }
                    eq {
                        get("CLASSID")
                        literal(20)
                    }
                    eq {
                        get("CLASSID")
                        literal(40)
                    }
                },
            )

            fillExtrusionColor("#FFFFFF")
            fillExtrusionOpacity(0.2)
            visibility(Visibility.VISIBLE)
        }

    /**
     * Draws CLASSID 42 lines as thin white lines, skipping features whose DTTYPE equals the given
     * literal.
     */
    @SuppressLint("IncorrectNumberOfArgumentsInExpression")
    internal fun makeProbabilityCircleLineLayer(sourceId: String, layerId: String): Layer =
        lineLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                all {
                    neq {
                        get("DTTYPE")
                        literal("実況")
                    }
                    eq {
                        get("CLASSID")
                        literal(42)
                    }
                },
            )

            lineColor("#FFFFFF")
            lineWidth(1.0)
            visibility(Visibility.VISIBLE)
        }

    /**
     * Uses the same features as the probability circle line layer and draws them wider, blurred
     * and faint in blue. It is created first, so it shows as a shadow under those lines.
     */
    @SuppressLint("IncorrectNumberOfArgumentsInExpression")
    internal fun makeProbabilityCircleShadowLayer(sourceId: String, layerId: String): Layer =
        lineLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                all {
                    neq {
                        get("DTTYPE")
                        literal("実況")
                    }
                    eq {
                        get("CLASSID")
                        literal(42)
                    }
                },
            )

            lineColor("#1E26B9")
            lineWidth(3.0)
            lineBlur(1.0)
            lineOpacity(0.4)
            visibility(Visibility.VISIBLE)
        }

    /**
     * Labels CLASSID 10 points with DISPNAME in large red text to the right of the point, on the
     * opposite side from the dot drawn by the current center layer.
     */
    @SuppressLint("IncorrectNumberOfArgumentsInExpression")
    internal fun makeTyphoonLabelLayer(sourceId: String, layerId: String): Layer =
        symbolLayer(layerId, sourceId) {
            sourceLayer("typhoon")
            filter(
                eq {
                    get("CLASSID")
                    literal(10)
                },
            )

            textField(get("DISPNAME"))
            textAnchor(TextAnchor.TOP_LEFT)
            textSize(18.0)
            textOffset(listOf(0.5, 0.0))
            iconTextFit(IconTextFit.BOTH)
            iconTextFitPadding(listOf(0.0, 4.0, 3.0, 4.0))
            textColor("#E00000")
            textHaloColor("#FFFFFF")
            textHaloWidth(1.0)
            visibility(Visibility.VISIBLE)
        }

    /**
     * These strings are used directly as style layer ids. If the style already holds a layer with
     * one of these ids, getOrMakeLayer reuses it instead of creating its own.
     */
    companion object {
        private const val PROBABILITY_CIRCLE_TANGENT_LAYER = "PROBABILITY_CIRCLE_TANGENT_LAYER"
        private const val PROBABILITY_CIRCLE_TANGENT_SHADOW_LAYER = "PROBABILITY_CIRCLE_TANGENT_SHADOW_LAYER"
        private const val STORM_AREA_LAYER = "STORM_AREA_LAYER"
        private const val STORM_WARNING_AREA_LAYER = "STORM_WARNING_AREA_LAYER"
        private const val STRONG_WIND_AREA_LAYER = "STRONG_WIND_AREA_LAYER"
        private const val CURRENT_CENTER_LAYER = "CURRENT_CENTER_LAYER"
        private const val CURRENT_LINE_LAYER = "CURRENT_LINE_LAYER"
        private const val DATE_LABEL_LAYER = "DATE_LABEL_LAYER"
        private const val PROBABILITY_CIRCLE_FILL_LAYER = "PROBABILITY_CIRCLE_FILL_LAYER"
        private const val PROBABILITY_CIRCLE_LINE_LAYER = "PROBABILITY_CIRCLE_LINE_LAYER"
        private const val PROBABILITY_CIRCLE_SHADOW_LAYER = "PROBABILITY_CIRCLE_SHADOW_LAYER"
        private const val TYPHOON_LABEL_LAYER = "TYPHOON_LABEL_LAYER"
    }
}
