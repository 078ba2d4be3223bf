// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, served by no registry): a renderer is not rebuilt.
// The style keeps the layers and sources it is given, in order, and draws nothing.
package com.mapbox.maps.extension.style.expressions.dsl.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression

private fun build(operator: String, block: Expression.ExpressionBuilder.() -> Unit) =
    Expression.ExpressionBuilder(operator).apply(block).build()

fun lt(block: Expression.ExpressionBuilder.() -> Unit): Expression = build("<", block)

fun eq(block: Expression.ExpressionBuilder.() -> Unit): Expression = build("==", block)

fun neq(block: Expression.ExpressionBuilder.() -> Unit): Expression = build("!=", block)

fun all(block: Expression.ExpressionBuilder.() -> Unit): Expression = build("all", block)

fun any(block: Expression.ExpressionBuilder.() -> Unit): Expression = build("any", block)

fun match(block: Expression.ExpressionBuilder.() -> Unit): Expression = build("match", block)

fun switchCase(block: Expression.ExpressionBuilder.() -> Unit): Expression = build("case", block)

fun step(block: Expression.ExpressionBuilder.() -> Unit): Expression = build("step", block)

fun get(property: String): Expression = Expression.get(property)

fun literal(value: Any?): Expression = Expression.literal(value)

fun zoom(): Expression = Expression("zoom", emptyList())

fun rgba(red: Double, green: Double, blue: Double, alpha: Double): Expression =
    Expression("rgba", listOf(red, green, blue, alpha))
