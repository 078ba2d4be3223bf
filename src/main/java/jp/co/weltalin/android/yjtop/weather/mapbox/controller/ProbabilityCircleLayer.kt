/*
 * Draws 1-pixel white outlines for "typhoon" features matching ProbabilityCircleAll, that is,
 * CLASSID 42 with a DTTYPE other than "実況". ProbabilityCircleShadowLayer uses the same conditions,
 * and its blurred blue line reads as a shadow only when drawn beneath this one.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.dsl.generated.all
import com.mapbox.maps.extension.style.layers.generated.LineLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

internal class ProbabilityCircleLayer private constructor() : (LineLayerDsl) -> Unit {

    companion object {

        val instance: (LineLayerDsl) -> Unit by lazy { ProbabilityCircleLayer() }

    }

    override fun invoke(layer: LineLayerDsl) {

        layer.sourceLayer("typhoon")
        layer.filter(all(ProbabilityCircleAll.instance))

        layer.lineColor("#FFFFFF")
        layer.lineWidth(1.0)

        layer.visibility(Visibility.VISIBLE)

    }

}
