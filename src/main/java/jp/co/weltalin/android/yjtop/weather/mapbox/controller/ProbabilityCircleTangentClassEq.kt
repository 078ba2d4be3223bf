/*
 * Appends the arguments of CLASSID == 45 for the tangent filter. The comparison is against a
 * number, so a CLASSID held as a string never matches under Mapbox's type-strict equality.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class ProbabilityCircleTangentClassEq private constructor() : (Expression.ExpressionBuilder) -> Unit {

    companion object {

        val instance: (Expression.ExpressionBuilder) -> Unit by lazy { ProbabilityCircleTangentClassEq() }

    }

    override fun invoke(filter: Expression.ExpressionBuilder) {

        filter.get("CLASSID")
        filter.literal(45L)

    }

}
