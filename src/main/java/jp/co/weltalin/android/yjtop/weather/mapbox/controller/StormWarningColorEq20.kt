/*
 * Supplies get("CLASSID") and 20 as the operands of an equality. StormWarningColorFilter wraps
 * them in eq, so features with CLASSID 20 take the warning color.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class StormWarningColorEq20 private constructor() : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("CLASSID")
        builder.literal(20L)
    }

    companion object {
        val instance: StormWarningColorEq20 = StormWarningColorEq20()
    }
}
