/*
 * Supplies the two operands of an equality test that keeps features whose CLASSID property equals
 * 10; callers wrap it with eq.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

// フィルター式: ["==", ["get", "CLASSID"], 10]
internal object TyphoonLabelFilter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
        // The property lookup is added first and the literal second, matching the expression
        // above.
        expressionBuilder.apply {
            get("CLASSID")
            literal(10.toLong())
        }
    }
}
