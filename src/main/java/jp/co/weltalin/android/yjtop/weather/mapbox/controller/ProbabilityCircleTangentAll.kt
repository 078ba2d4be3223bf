/*
 * Supplies the two equality tests that ProbabilityCircleTangentLayer combines with "all": CLASSID
 * must equal 45 and OBJTYPE must equal "polyline". There is no DTTYPE check here, so features of
 * every DTTYPE qualify.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class ProbabilityCircleTangentAll private constructor() : (Expression.ExpressionBuilder) -> Unit {

    companion object {

        val instance: (Expression.ExpressionBuilder) -> Unit by lazy { ProbabilityCircleTangentAll() }

    }

    override fun invoke(filter: Expression.ExpressionBuilder) {

        filter.eq(
                ProbabilityCircleTangentClassEq.instance
        )

        filter.eq(
                ProbabilityCircleTangentObjEq.instance
        )

    }

}
