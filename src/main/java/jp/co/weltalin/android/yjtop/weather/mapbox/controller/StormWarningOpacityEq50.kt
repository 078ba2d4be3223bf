/*
 * Supplies get("CLASSID") and 50 as the operands of an equality. StormWarningOpacityFilter wraps
 * them in eq, so features with CLASSID 50 get the matching opacity value.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class StormWarningOpacityEq50 private constructor() : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("CLASSID")
        builder.literal(50L)
    }

    companion object {
        val instance: StormWarningOpacityEq50 = StormWarningOpacityEq50()
    }
}
