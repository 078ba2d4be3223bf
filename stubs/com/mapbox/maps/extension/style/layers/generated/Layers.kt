// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, served by no registry): a renderer is not rebuilt.
// The style keeps the layers and sources it is given, in order, and draws nothing.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.IconTextFit
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor

/** Properties every vector layer takes. */
abstract class VectorLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun sourceLayer(sourceLayer: String) = apply { properties["source-layer"] = sourceLayer }

    fun filter(filter: Expression) = apply { properties["filter"] = filter }
}

class FillLayer(layerId: String, sourceId: String) : VectorLayer(layerId, sourceId) {
    override fun getType() = "fill"
    fun fillColor(color: String) = apply { properties["fill-color"] = color }
    fun fillColor(color: Expression) = apply { properties["fill-color"] = color }
    fun fillOpacity(opacity: Double) = apply { properties["fill-opacity"] = opacity }
    fun fillOpacity(opacity: Expression) = apply { properties["fill-opacity"] = opacity }
    fun fillAntialias(antialias: Boolean) = apply { properties["fill-antialias"] = antialias }
    val fillOpacity: Double? get() = properties["fill-opacity"] as? Double
}

class LineLayer(layerId: String, sourceId: String) : VectorLayer(layerId, sourceId) {
    override fun getType() = "line"
    fun lineColor(color: String) = apply { properties["line-color"] = color }
    fun lineColor(color: Expression) = apply { properties["line-color"] = color }
    fun lineWidth(width: Double) = apply { properties["line-width"] = width }
    fun lineWidth(width: Expression) = apply { properties["line-width"] = width }
    fun lineOpacity(opacity: Double) = apply { properties["line-opacity"] = opacity }
    fun lineOpacity(opacity: Expression) = apply { properties["line-opacity"] = opacity }
    fun lineOffset(offset: Double) = apply { properties["line-offset"] = offset }
    fun lineBlur(blur: Double) = apply { properties["line-blur"] = blur }
}

fun fillLayer(layerId: String, sourceId: String, block: FillLayer.() -> Unit): FillLayer = FillLayer(layerId, sourceId).apply(block)

fun lineLayer(layerId: String, sourceId: String, block: LineLayer.() -> Unit): LineLayer = LineLayer(layerId, sourceId).apply(block)

class SymbolLayer(layerId: String, sourceId: String) : VectorLayer(layerId, sourceId) {
    override fun getType() = "symbol"
    fun iconImage(image: String) = apply { properties["icon-image"] = image }
    fun iconImage(image: Expression) = apply { properties["icon-image"] = image }
    fun iconSize(size: Double) = apply { properties["icon-size"] = size }
    fun iconSize(size: Expression) = apply { properties["icon-size"] = size }
    fun iconAllowOverlap(allow: Boolean) = apply { properties["icon-allow-overlap"] = allow }
    fun iconIgnorePlacement(ignore: Boolean) = apply { properties["icon-ignore-placement"] = ignore }
    fun textField(field: String) = apply { properties["text-field"] = field }
    fun textField(field: Expression) = apply { properties["text-field"] = field }
    fun textSize(size: Double) = apply { properties["text-size"] = size }
    fun textColor(color: String) = apply { properties["text-color"] = color }
    fun textHaloColor(color: String) = apply { properties["text-halo-color"] = color }
    fun textHaloWidth(width: Double) = apply { properties["text-halo-width"] = width }
    fun textAllowOverlap(allow: Boolean) = apply { properties["text-allow-overlap"] = allow }
    fun textOffset(offset: List<Double>) = apply { properties["text-offset"] = offset }
    fun textAnchor(anchor: TextAnchor) = apply { properties["text-anchor"] = anchor }
    fun textVariableAnchor(anchors: List<String>) = apply { properties["text-variable-anchor"] = anchors }
    fun iconTextFit(fit: IconTextFit) = apply { properties["icon-text-fit"] = fit }
    fun iconTextFitPadding(padding: List<Double>) = apply { properties["icon-text-fit-padding"] = padding }
}

fun symbolLayer(layerId: String, sourceId: String, block: SymbolLayer.() -> Unit): SymbolLayer = SymbolLayer(layerId, sourceId).apply(block)

class CircleLayer(layerId: String, sourceId: String) : VectorLayer(layerId, sourceId) {
    override fun getType() = "circle"
    fun circleColor(color: String) = apply { properties["circle-color"] = color }
    fun circleColor(color: Expression) = apply { properties["circle-color"] = color }
    fun circleRadius(radius: Double) = apply { properties["circle-radius"] = radius }
}

class FillExtrusionLayer(layerId: String, sourceId: String) : VectorLayer(layerId, sourceId) {
    override fun getType() = "fill-extrusion"
    fun fillExtrusionColor(color: String) = apply { properties["fill-extrusion-color"] = color }
    fun fillExtrusionColor(color: Expression) = apply { properties["fill-extrusion-color"] = color }
    fun fillExtrusionOpacity(opacity: Double) = apply { properties["fill-extrusion-opacity"] = opacity }
    fun fillExtrusionHeight(height: Double) = apply { properties["fill-extrusion-height"] = height }
    fun fillExtrusionBase(base: Double) = apply { properties["fill-extrusion-base"] = base }
    fun fillExtrusionPattern(pattern: String) = apply { properties["fill-extrusion-pattern"] = pattern }
}

fun circleLayer(layerId: String, sourceId: String, block: CircleLayer.() -> Unit): CircleLayer = CircleLayer(layerId, sourceId).apply(block)

fun fillExtrusionLayer(layerId: String, sourceId: String, block: FillExtrusionLayer.() -> Unit): FillExtrusionLayer =
    FillExtrusionLayer(layerId, sourceId).apply(block)

class RasterLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    override fun getType() = "raster"
    fun rasterOpacity(opacity: Double) = apply { properties["raster-opacity"] = opacity }
    val rasterOpacity: Double? get() = properties["raster-opacity"] as? Double
}

fun rasterLayer(layerId: String, sourceId: String, block: RasterLayer.() -> Unit): RasterLayer = RasterLayer(layerId, sourceId).apply(block)
