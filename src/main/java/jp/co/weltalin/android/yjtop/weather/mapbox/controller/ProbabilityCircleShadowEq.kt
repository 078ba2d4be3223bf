/*
 * Appends a CLASSID == 42 comparison for the shadow filter, duplicating ProbabilityCircleEq. The
 * number literal matches only a numeric CLASSID, because Mapbox never treats values of different
 * types as equal.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class ProbabilityCircleShadowEq private constructor() : (Expression.ExpressionBuilder) -> Unit {

    companion object {

        val instance: (Expression.ExpressionBuilder) -> Unit by lazy { ProbabilityCircleShadowEq() }

    }

    override fun invoke(filter: Expression.ExpressionBuilder) {

        filter.get("CLASSID")
        filter.literal(42L)

    }

}
