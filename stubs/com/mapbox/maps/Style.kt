// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, served by no registry): a renderer is not rebuilt.
// The style keeps the layers and sources it is given, in order, and draws nothing.
package com.mapbox.maps

import android.graphics.Bitmap
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source

/** Layer or source id and type, as the style lists them. */
data class StyleObjectInfo(val id: String, val type: String)

/**
 * A loaded map style: its layers bottom to top, and its sources.
 */
class Style(val styleURI: String) {
    internal val layers = mutableListOf<Layer>()
    internal val sources = linkedMapOf<String, Source>()
    val images = linkedMapOf<String, Bitmap>()
    val sourceImages = linkedMapOf<String, Image>()

    /** The stand-in's style is loaded as soon as it exists. */
    val isStyleLoaded: Boolean get() = true

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    fun addImage(imageId: String, bitmap: Bitmap) {
        images[imageId] = bitmap
    }

    fun addStyleCustomLayer(layerId: String, layerHost: CustomLayerHost, layerPosition: LayerPosition?) {
        insertLayer(CustomLayer(layerId, layerHost), layerPosition)
    }

    /** Sets the pixels of the image source [sourceId]. */
    fun updateStyleImageSourceImage(sourceId: String, image: Image) {
        sourceImages[sourceId] = image
    }

    val styleLayers: List<StyleObjectInfo> get() = layers.map { StyleObjectInfo(it.layerId, it.getType()) }

    val styleSources: List<StyleObjectInfo> get() = sources.values.map { StyleObjectInfo(it.sourceId, it.getType()) }

    fun styleLayerExists(layerId: String): Boolean = layers.any { it.layerId == layerId }

    fun styleSourceExists(sourceId: String): Boolean = sourceId in sources

    fun removeStyleLayer(layerId: String) {
        layers.removeAll { it.layerId == layerId }
    }

    fun removeStyleSource(sourceId: String) {
        sources.remove(sourceId)
    }

    internal fun insertLayer(layer: Layer, position: LayerPosition?) {
        layers.removeAll { it.layerId == layer.layerId }
        val index = when {
            position?.above != null -> layers.indexOfFirst { it.layerId == position.above }.let { if (it < 0) layers.size else it + 1 }
            position?.below != null -> layers.indexOfFirst { it.layerId == position.below }.let { if (it < 0) layers.size else it }
            position?.at != null -> position.at.coerceIn(0, layers.size)
            else -> layers.size
        }
        layers.add(index, layer)
        layer.style = this
    }
}

/** Where a layer goes: above or below another layer, or at an index. */
class LayerPosition(val above: String?, val below: String?, val at: Int?)

/** A layer drawn by the app's own [host]. */
class CustomLayer(layerId: String, val host: CustomLayerHost) : Layer(layerId, null) {
    override fun getType() = "custom"
}
