/*
 * Emits three CLASSID equality checks, for 50, 55 and 20. StormWarningColorCase wraps them in any,
 * so their order does not affect the result, and a new class needs another Eq object added here.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class StormWarningColorFilter private constructor() : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(StormWarningColorEq50.instance)
        builder.eq(StormWarningColorEq55.instance)
        builder.eq(StormWarningColorEq20.instance)
    }

    companion object {
        val instance: StormWarningColorFilter = StormWarningColorFilter()
    }
}
