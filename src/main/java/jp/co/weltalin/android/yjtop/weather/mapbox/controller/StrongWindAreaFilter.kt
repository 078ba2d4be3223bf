/*
 * Supplies the two operands of an equality test that keeps features whose CLASSID property equals
 * 30; callers wrap it with eq.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

import com.mapbox.maps.extension.style.expressions.generated.Expression

// フィルター式: ["==", ["get", "CLASSID"], 30]
internal object StrongWindAreaFilter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
        // Operand order follows the expression above: the property lookup comes first, then the
        // literal.
        expressionBuilder.apply {
            get("CLASSID")
            literal(30.toLong())
        }
    }
}
