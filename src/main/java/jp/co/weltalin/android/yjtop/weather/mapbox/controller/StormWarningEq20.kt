/*
 * Supplies get("CLASSID") and the integer 20 as operands. StormWarningClassFilter wraps them in
 * eq, giving a check that is true only for CLASSID 20.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class StormWarningEq20 private constructor() : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("CLASSID")
        builder.literal(20L)
    }

    companion object {
        val instance: StormWarningEq20 = StormWarningEq20()
    }
}
