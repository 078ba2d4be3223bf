/*
 * Appends DTTYPE != "実況" for the shadow filter, matching ProbabilityCircleNeq. Features lacking
 * DTTYPE give null and therefore pass, so they are kept unless CLASSID excludes them.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class ProbabilityCircleShadowNeq private constructor()  : (Expression.ExpressionBuilder) -> Unit {

    companion object {

        val instance: (Expression.ExpressionBuilder) -> Unit by lazy { ProbabilityCircleShadowNeq() }

    }

    override fun invoke(filter: Expression.ExpressionBuilder) {

        filter.get("DTTYPE")
        filter.literal("実況")

    }

}
