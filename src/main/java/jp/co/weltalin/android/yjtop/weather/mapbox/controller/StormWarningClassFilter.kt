/*
 * Adds four equality checks as sibling arguments of the calling expression, comparing CLASSID with
 * 50, 55, 20 and 40. Inside any, a feature whose CLASSID is one of these four values matches.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class StormWarningClassFilter private constructor() : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(StormWarningEq50.instance)
        builder.eq(StormWarningEq55.instance)
        builder.eq(StormWarningEq20.instance)
        builder.eq(StormWarningEq40.instance)
    }

    companion object {
        val instance: StormWarningClassFilter = StormWarningClassFilter()
    }
}
