/*
 * Supplies get("CLASSID") and the integer 40 as operands. StormWarningClassFilter wraps them in
 * eq, giving a check that is true only for CLASSID 40.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class StormWarningEq40 private constructor() : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("CLASSID")
        builder.literal(40L)
    }

    companion object {
        val instance: StormWarningEq40 = StormWarningEq40()
    }
}
