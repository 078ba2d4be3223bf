/*
 * Appends OBJTYPE == "polyline" for the tangent filter. CLASSID 45 features whose OBJTYPE is
 * missing or has any other value are left out of the tangent layer.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class ProbabilityCircleTangentObjEq private constructor() : (Expression.ExpressionBuilder) -> Unit {

    companion object {

        val instance: (Expression.ExpressionBuilder) -> Unit by lazy { ProbabilityCircleTangentObjEq() }

    }

    override fun invoke(filter: Expression.ExpressionBuilder) {

        filter.get("OBJTYPE")
        filter.literal("polyline")

    }

}
