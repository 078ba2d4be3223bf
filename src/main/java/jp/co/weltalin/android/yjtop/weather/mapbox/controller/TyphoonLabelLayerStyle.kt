/*
 * Styles a symbol layer that labels CLASSID 10 features from the "typhoon" source layer with their
 * DISPNAME property, in red text with a white halo.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.dsl.generated.eq
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.layers.generated.SymbolLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.IconTextFit
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

internal object TyphoonLabelLayerStyle : (SymbolLayerDsl) -> Unit {
    override fun invoke(symbolLayer: SymbolLayerDsl) {
        symbolLayer.apply {
            sourceLayer("typhoon")
            filter(eq(TyphoonLabelFilter))
            textField(get("DISPNAME"))
            // With a top-left anchor, the text extends down and to the right of the feature's
            // point.
            textAnchor(TextAnchor.TOP_LEFT)
            textSize(18.0)
            // Offset is in ems, so at size 18 the text moves about 9 pixels right.
            textOffset(listOf(0.5, 0.0))
            iconTextFit(IconTextFit.BOTH)
            // Padding runs top, right, bottom, left: an icon fitted around the text gets 0 above,
            // 3 below and 4 on each side.
            iconTextFitPadding(listOf(0.0, 4.0, 3.0, 4.0))
            textColor("#E00000")
            textHaloColor("#FFFFFF")
            textHaloWidth(1.0)
            visibility(Visibility.VISIBLE)
        }
    }
}
