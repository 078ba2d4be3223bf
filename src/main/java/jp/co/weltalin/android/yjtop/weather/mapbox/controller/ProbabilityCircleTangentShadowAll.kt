/*
 * Combines the same two tests as ProbabilityCircleTangentAll, built from shadow-specific classes:
 * CLASSID equal to 45 and OBJTYPE equal to "polyline". Any layer using it selects exactly the
 * tangent features.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class ProbabilityCircleTangentShadowAll private constructor() : (Expression.ExpressionBuilder) -> Unit {

    companion object {

        val instance: (Expression.ExpressionBuilder) -> Unit by lazy { ProbabilityCircleTangentShadowAll() }

    }

    override fun invoke(filter: Expression.ExpressionBuilder) {

        filter.eq(
                ProbabilityCircleTangentShadowClassEq.instance
        )

        filter.eq(
                ProbabilityCircleTangentShadowObjEq.instance
        )

    }

}
