// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, served by no registry): a renderer is not rebuilt.
// The style keeps the layers and sources it is given, in order, and draws nothing.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer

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
}

fun symbolLayer(layerId: String, sourceId: String, block: SymbolLayer.() -> Unit): SymbolLayer = SymbolLayer(layerId, sourceId).apply(block)
