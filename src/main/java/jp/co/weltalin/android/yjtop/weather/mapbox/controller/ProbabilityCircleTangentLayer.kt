/*
 * Draws "typhoon" features matching ProbabilityCircleTangentAll as 1.5-pixel white strokes at 90%
 * opacity. It keeps only CLASSID 45 polylines, so it never selects the CLASSID 42 features drawn
 * by the circle outline layers.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.dsl.generated.all
import com.mapbox.maps.extension.style.layers.generated.LineLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

internal class ProbabilityCircleTangentLayer private constructor() : (LineLayerDsl) -> Unit {

    companion object {

        val instance: (LineLayerDsl) -> Unit by lazy { ProbabilityCircleTangentLayer() }

    }

    override fun invoke(layer: LineLayerDsl) {

        layer.sourceLayer("typhoon")
        layer.filter(all(ProbabilityCircleTangentAll.instance)) // 接線部分
        layer.lineColor("#FFFFFF")
        layer.lineWidth(1.5)
        layer.lineOpacity(0.9)
        layer.visibility(Visibility.VISIBLE)

    }

}
