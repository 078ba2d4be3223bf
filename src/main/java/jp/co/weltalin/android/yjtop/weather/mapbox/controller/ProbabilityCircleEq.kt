/*
 * Appends the arguments of an "==" test comparing a feature's CLASSID with the number 42. Mapbox
 * equality is strict on type, so a CLASSID stored as the string "42" fails.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class ProbabilityCircleEq private constructor() : (Expression.ExpressionBuilder) -> Unit {

    companion object {

        val instance: (Expression.ExpressionBuilder) -> Unit by lazy { ProbabilityCircleEq() }

    }

    override fun invoke(filter: Expression.ExpressionBuilder) {

        filter.get("CLASSID")
        filter.literal(42L)

    }

}
