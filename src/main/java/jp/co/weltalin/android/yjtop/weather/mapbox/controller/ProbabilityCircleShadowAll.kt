/*
 * Builds the same two conditions as ProbabilityCircleAll from shadow-specific parts: DTTYPE not
 * "実況" and CLASSID equal to 42. Both outline layers therefore select identical features, and
 * changing one set without the other misaligns the shadow.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class ProbabilityCircleShadowAll private constructor() : (Expression.ExpressionBuilder) -> Unit {

    companion object {

        val instance: (Expression.ExpressionBuilder) -> Unit by lazy { ProbabilityCircleShadowAll() }

    }

    override fun invoke(filter: Expression.ExpressionBuilder) {

        filter.neq(
                ProbabilityCircleShadowNeq.instance
        )

        filter.eq(
                ProbabilityCircleShadowEq.instance
        )

    }

}
