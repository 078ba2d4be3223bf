package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.Source
import com.mapbox.maps.extension.style.sources.addSource

/**
 * Adds [layer] just below the style's anchor layer [anchorId], so each kind of layer keeps its
 * place among the map's own labels and roads. Without that anchor the layer goes on top.
 */
internal fun Style.addLayerAtAnchor(layer: Layer, anchorId: String) {
    if (styleLayerExists(anchorId)) addLayerBelow(layer, anchorId) else addLayer(layer)
}

/** Adds [source] unless the style already has one with its id. */
internal fun Style.addStyleSource(source: Source) {
    if (!styleSourceExists(source.sourceId)) addSource(source)
}

/** Shows or hides the layer [layerId] when the style has it. */
internal fun Style.setLayerVisibility(layerId: String, visible: Boolean) {
    getLayer(layerId)?.visibility(if (visible) Visibility.VISIBLE else Visibility.NONE)
}
