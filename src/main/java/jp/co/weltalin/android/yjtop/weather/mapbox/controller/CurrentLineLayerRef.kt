/*
 * Adapts a TyphoonModeController into a (sourceId, layerId) -> Layer function by forwarding both
 * ids to makeCurrentLineLayer.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.layers.Layer

internal class CurrentLineLayerRef(
    private val controller: TyphoonModeController
) : (String, String) -> Layer {
    override fun invoke(sourceId: String, layerId: String): Layer {
        return controller.makeCurrentLineLayer(sourceId, layerId)
    }
}
