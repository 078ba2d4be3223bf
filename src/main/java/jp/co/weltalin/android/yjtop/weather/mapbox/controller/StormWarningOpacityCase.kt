/*
 * Supplies the three case arguments in order. Features whose CLASSID is 50, 55 or 20 yield 350.0,
 * and all other features fall through to 0.0.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class StormWarningOpacityCase private constructor() : (Expression.ExpressionBuilder) -> Unit {

    // Condition, value when it matches, fallback value
    override fun invoke(builder: Expression.ExpressionBuilder) {
        // With any, one matching check from StormWarningOpacityFilter is enough to choose 350.0.
        builder.any(StormWarningOpacityFilter.instance)
        builder.literal(350.0)
        builder.literal(0.0)
    }

    companion object {
        val instance: StormWarningOpacityCase = StormWarningOpacityCase()
    }
}
