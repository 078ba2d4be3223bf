/*
 * Styles a Mapbox line layer that draws features from the "typhoon" source layer as a blurred,
 * half-transparent blue stroke 2.5 wide. Only features accepted by
 * ProbabilityCircleTangentShadowFilter are drawn, and the one shared instance serves as the
 * LineLayerDsl block.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.dsl.generated.all
import com.mapbox.maps.extension.style.layers.generated.LineLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

internal class ProbabilityCircleTangentShadowLayerStyle private constructor() : (LineLayerDsl) -> Unit {

    override fun invoke(lineLayer: LineLayerDsl) {
        lineLayer.sourceLayer("typhoon")
        // Wrapping the filter in all means a feature is drawn only when every clause the filter
        // adds is true.
        lineLayer.filter(all(ProbabilityCircleTangentShadowFilter.instance))
        lineLayer.lineColor("#1E26B9")
        lineLayer.lineWidth(2.5)
        lineLayer.lineOpacity(0.5)
        lineLayer.lineBlur(1.0)
        lineLayer.visibility(Visibility.VISIBLE)
    }

    companion object {
        val instance: ProbabilityCircleTangentShadowLayerStyle = ProbabilityCircleTangentShadowLayerStyle()
    }
}
