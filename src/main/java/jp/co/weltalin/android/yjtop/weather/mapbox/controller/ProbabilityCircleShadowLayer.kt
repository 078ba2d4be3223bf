/*
 * Draws a soft, translucent blue band along the same "typhoon" features that
 * ProbabilityCircleLayer outlines in white. Its filter repeats that layer's conditions through
 * ProbabilityCircleShadowAll, so the band follows every outlined feature.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.dsl.generated.all
import com.mapbox.maps.extension.style.layers.generated.LineLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

internal class ProbabilityCircleShadowLayer private constructor() : (LineLayerDsl) -> Unit {

    companion object {

        val instance: (LineLayerDsl) -> Unit by lazy { ProbabilityCircleShadowLayer() }

    }

    override fun invoke(layer: LineLayerDsl) {

        layer.sourceLayer("typhoon")
        layer.filter(all(ProbabilityCircleShadowAll.instance)) // 枠の影部分
        // Width 3 with 1 pixel of blur at 40% opacity leaves roughly a pixel of blue on each side
        // of the 1-pixel white line, so that line has to be drawn above this one.
        layer.lineColor("#1E26B9")
        layer.lineWidth(3.0)
        layer.lineBlur(1.0)
        layer.lineOpacity(0.4)
        layer.visibility(Visibility.VISIBLE)

    }

}
