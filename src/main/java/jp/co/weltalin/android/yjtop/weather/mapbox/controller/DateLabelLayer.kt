/*
 * Configures a Mapbox symbol layer that labels features of the "typhoon" source layer with their
 * DISPNAME text. Only features that pass the equality filter built by DateLabelFilter are
 * labelled.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.dsl.generated.eq
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.layers.generated.SymbolLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

internal class DateLabelLayer private constructor() : (SymbolLayerDsl) -> Unit {

    companion object {

        /**
         * Created on first access under lazy's default synchronization and shared afterwards; the
         * private constructor leaves this the only instance.
         */
        val instance: (SymbolLayerDsl) -> Unit by lazy { DateLabelLayer() }

    }

    override fun invoke(layer: SymbolLayerDsl) {

        layer.sourceLayer("typhoon")
        // eq wraps whatever arguments DateLabelFilter's block appends into one "==" expression;
        // features failing it get no label.
        layer.filter(eq(DateLabelFilter.instance))

        layer.textField(get("DISPNAME"))
        layer.textSize(14.0)
        layer.textOffset(listOf(-0.5, 0.0))
        // Mapbox tries these anchors in order and keeps the first that avoids collisions. Each one
        // puts the text's right edge at the point, so the label sits to its left, half an em
        // further out because of the offset.
        layer.textVariableAnchor(listOf(TextAnchor.TOP_RIGHT.value, TextAnchor.RIGHT.value, TextAnchor.BOTTOM_RIGHT.value))
        layer.textColor("#1E26B9")
        layer.textHaloColor("#FFFFFF")
        layer.textHaloWidth(1.0)
        layer.visibility(Visibility.VISIBLE)

    }

}
