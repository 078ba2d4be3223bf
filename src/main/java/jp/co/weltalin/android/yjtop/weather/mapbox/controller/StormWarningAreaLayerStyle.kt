/*
 * Configures a fill-extrusion layer over the "typhoon" source layer, keeping features that match
 * any condition from StormWarningAreaFilter and taking color and height from switch-case
 * expressions.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.dsl.generated.any
import com.mapbox.maps.extension.style.expressions.dsl.generated.switchCase
import com.mapbox.maps.extension.style.layers.generated.FillExtrusionLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

internal object StormWarningAreaLayerStyle : (FillExtrusionLayerDsl) -> Unit {
    override fun invoke(fillExtrusionLayer: FillExtrusionLayerDsl) {
        // Invoking the object only delegates, so the layer DSL can receive it directly as its
        // configuration block.
        configureLayer(fillExtrusionLayer)
    }

    private fun configureLayer(fillExtrusionLayer: FillExtrusionLayerDsl) {
        fillExtrusionLayer.apply {
            sourceLayer("typhoon")
            filter(any(StormWarningAreaFilter))
            fillExtrusionColor(switchCase(StormWarningAreaColor))
            fillExtrusionHeight(switchCase(StormWarningAreaHeight))
            // Opacity is one fixed value for the whole layer, unlike color and height, which vary
            // per feature.
            fillExtrusionOpacity(0.2)
            visibility(Visibility.VISIBLE)
        }
    }
}
