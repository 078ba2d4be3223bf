/*
 * Supplies get("CLASSID") and the integer 55 as operands. StormWarningClassFilter wraps them in
 * eq, giving a check that is true only for CLASSID 55.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class StormWarningEq55 private constructor() : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("CLASSID")
        builder.literal(55L)
    }

    companion object {
        val instance: StormWarningEq55 = StormWarningEq55()
    }
}
