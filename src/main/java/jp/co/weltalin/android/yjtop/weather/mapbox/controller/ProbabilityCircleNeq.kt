/*
 * Appends the arguments of a "!=" test between a feature's DTTYPE and the string "実況". A feature
 * without DTTYPE yields null, which differs from the string, so that feature passes.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class ProbabilityCircleNeq private constructor()  : (Expression.ExpressionBuilder) -> Unit {

    companion object {

        val instance: (Expression.ExpressionBuilder) -> Unit by lazy { ProbabilityCircleNeq() }

    }

    override fun invoke(filter: Expression.ExpressionBuilder) {

        filter.get("DTTYPE")
        filter.literal("実況")

    }

}
