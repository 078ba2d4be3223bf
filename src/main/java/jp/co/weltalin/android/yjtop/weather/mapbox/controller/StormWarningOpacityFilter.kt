/*
 * Emits three CLASSID equality checks, for 50, 55 and 20. StormWarningOpacityCase wraps them in
 * any, so their order does not matter, and adding a class means adding another Eq object here.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class StormWarningOpacityFilter private constructor() : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(StormWarningOpacityEq50.instance)
        builder.eq(StormWarningOpacityEq55.instance)
        builder.eq(StormWarningOpacityEq20.instance)
    }

    companion object {
        val instance: StormWarningOpacityFilter = StormWarningOpacityFilter()
    }
}
