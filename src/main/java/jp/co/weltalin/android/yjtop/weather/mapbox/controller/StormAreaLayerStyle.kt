/*
 * Fills features from the "typhoon" source layer with red at 20% opacity. eq wraps
 * StormAreaFilter's operands, so only features with CLASSID 20 are filled.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.dsl.generated.eq
import com.mapbox.maps.extension.style.layers.generated.FillLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

internal class StormAreaLayerStyle private constructor() : (FillLayerDsl) -> Unit {

    override fun invoke(fillLayer: FillLayerDsl) {
        fillLayer.sourceLayer("typhoon")
        // To target another class, change the literal in StormAreaFilter; this line stays the
        // same.
        fillLayer.filter(eq(StormAreaFilter.instance))
        fillLayer.fillColor("#FF0000")
        fillLayer.fillOpacity(0.2)
        fillLayer.visibility(Visibility.VISIBLE)
    }

    companion object {
        val instance: StormAreaLayerStyle = StormAreaLayerStyle()
    }
}
