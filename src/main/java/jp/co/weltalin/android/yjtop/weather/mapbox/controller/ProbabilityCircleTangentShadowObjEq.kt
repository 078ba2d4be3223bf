/*
 * Appends OBJTYPE == "polyline" for the tangent shadow filter, mirroring
 * ProbabilityCircleTangentObjEq. Features with no OBJTYPE yield null and fail the test.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class ProbabilityCircleTangentShadowObjEq private constructor() : (Expression.ExpressionBuilder) -> Unit {

    companion object {

        val instance: (Expression.ExpressionBuilder) -> Unit by lazy { ProbabilityCircleTangentShadowObjEq() }

    }

    override fun invoke(filter: Expression.ExpressionBuilder) {

        filter.get("OBJTYPE")
        filter.literal("polyline")

    }

}
