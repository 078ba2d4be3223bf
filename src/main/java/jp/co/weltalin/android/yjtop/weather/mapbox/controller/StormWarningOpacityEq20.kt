/*
 * Supplies get("CLASSID") and 20 as the operands of an equality. StormWarningOpacityFilter wraps
 * them in eq, so features with CLASSID 20 get the matching opacity value.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class StormWarningOpacityEq20 private constructor() : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("CLASSID")
        builder.literal(20L)
    }

    companion object {
        val instance: StormWarningOpacityEq20 = StormWarningOpacityEq20()
    }
}
