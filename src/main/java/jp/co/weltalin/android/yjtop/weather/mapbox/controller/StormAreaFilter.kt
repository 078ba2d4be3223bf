/*
 * Adds the operands get("CLASSID") and the integer 20. Inside eq, these match only the features
 * whose CLASSID property equals 20.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class StormAreaFilter private constructor() : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("CLASSID")
        builder.literal(20L)
    }

    companion object {
        val instance: StormAreaFilter = StormAreaFilter()
    }
}
