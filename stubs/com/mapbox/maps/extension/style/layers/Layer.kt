// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, served by no registry): a renderer is not rebuilt.
// The style keeps the layers and sources it is given, in order, and draws nothing.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.LayerPosition
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

/**
 * A style layer: its id, the source it draws and the properties set on it.
 */
abstract class Layer(val layerId: String, val sourceId: String?) {
    internal var style: Style? = null
    val properties: MutableMap<String, Any?> = linkedMapOf()

    abstract fun getType(): String

    fun visibility(visibility: Visibility): Layer = apply { properties["visibility"] = visibility }

    val visibility: Visibility? get() = properties["visibility"] as Visibility?

    fun minZoom(minZoom: Double): Layer = apply { properties["minzoom"] = minZoom }

    fun maxZoom(maxZoom: Double): Layer = apply { properties["maxzoom"] = maxZoom }
}

fun Style.getLayer(layerId: String): Layer? = layers.firstOrNull { it.layerId == layerId }

inline fun <reified T : Layer> Style.getLayerAs(layerId: String): T? = getLayer(layerId) as? T

fun Style.addLayer(layer: Layer) = insertLayer(layer, null)

fun Style.addLayerAbove(layer: Layer, above: String?) = insertLayer(layer, LayerPosition(above, null, null))

fun Style.addLayerBelow(layer: Layer, below: String?) = insertLayer(layer, LayerPosition(null, below, null))

fun Style.addLayerAt(layer: Layer, index: Int?) = insertLayer(layer, LayerPosition(null, null, index))
