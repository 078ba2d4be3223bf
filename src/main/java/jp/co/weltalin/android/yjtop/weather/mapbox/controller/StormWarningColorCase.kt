/*
 * Supplies the three case arguments in order. Features whose CLASSID is 50, 55 or 20 get
 * "#FF0000", and every other feature falls through to "#FFFFFF".
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal class StormWarningColorCase private constructor() : (Expression.ExpressionBuilder) -> Unit {

    // Condition, value when it matches, fallback value
    override fun invoke(builder: Expression.ExpressionBuilder) {
        // Because of any, one true check among the filter's equalities is enough to select red.
        builder.any(StormWarningColorFilter.instance)
        builder.literal("#FF0000")
        builder.literal("#FFFFFF")
    }

    companion object {
        val instance: StormWarningColorCase = StormWarningColorCase()
    }
}
