/*
 * Styles a flat fill layer over the "typhoon" source layer that draws only CLASSID 30 features, in
 * yellow at 25% opacity.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.dsl.generated.eq
import com.mapbox.maps.extension.style.layers.generated.FillLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

internal object StrongWindAreaLayerStyle : (FillLayerDsl) -> Unit {
    override fun invoke(fillLayer: FillLayerDsl) {
        fillLayer.apply {
            sourceLayer("typhoon")
            filter(eq(StrongWindAreaFilter))
            fillColor("#F2FA00")
            // Antialiasing is off, so polygon edges are drawn without smoothing.
            fillAntialias(false)
            fillOpacity(0.25)
            visibility(Visibility.VISIBLE)
        }
    }
}
