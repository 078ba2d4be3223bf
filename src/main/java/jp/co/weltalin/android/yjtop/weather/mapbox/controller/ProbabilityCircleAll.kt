/*
 * Supplies the two conditions that ProbabilityCircleLayer wraps in "all". DTTYPE must differ from
 * "実況" and CLASSID must equal 42, so a feature is drawn only when both hold.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class ProbabilityCircleAll private constructor() : (Expression.ExpressionBuilder) -> Unit {

    companion object{

        val instance: (Expression.ExpressionBuilder) -> Unit by lazy { ProbabilityCircleAll() }

    }

    override fun invoke(filter: Expression.ExpressionBuilder) {
        filter.neq(
                ProbabilityCircleNeq.instance
        )

        filter.eq(
                ProbabilityCircleEq.instance
        )
    }

}
