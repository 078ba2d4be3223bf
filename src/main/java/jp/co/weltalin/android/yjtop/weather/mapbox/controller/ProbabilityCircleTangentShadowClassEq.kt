/*
 * Appends CLASSID == 45 for the tangent shadow filter, the same test as
 * ProbabilityCircleTangentClassEq. A CLASSID stored as a string never equals this number.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class ProbabilityCircleTangentShadowClassEq private constructor() : (Expression.ExpressionBuilder) -> Unit {

    companion object {

        val instance: (Expression.ExpressionBuilder) -> Unit by lazy { ProbabilityCircleTangentShadowClassEq() }

    }

    override fun invoke(filter: Expression.ExpressionBuilder) {

        filter.get("CLASSID")
        filter.literal(45L)

    }

}
