// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, served by no registry): a renderer is not rebuilt.
// The style keeps the layers and sources it is given, in order, and draws nothing.
package com.mapbox.maps.extension.style.expressions.generated

/**
 * A style expression: an operator and its arguments, or a literal value (operator "literal").
 */
class Expression(val operator: String, val arguments: List<Any?>) {
    override fun toString(): String = "[$operator, ${arguments.joinToString()}]"

    override fun equals(other: Any?): Boolean = other is Expression && other.operator == operator && other.arguments == arguments

    override fun hashCode(): Int = operator.hashCode() * 31 + arguments.hashCode()

    /** Collects the arguments of an expression written in the DSL. */
    open class ExpressionBuilder(private val operator: String) {
        private val arguments = mutableListOf<Any?>()

        fun literal(value: Any?) { arguments += Expression("literal", listOf(value)) }

        fun get(property: String) { arguments += Expression("get", listOf(property)) }

        fun zoom() { arguments += Expression("zoom", emptyList()) }

        fun rgba(red: Double, green: Double, blue: Double, alpha: Double) {
            arguments += Expression("rgba", listOf(red, green, blue, alpha))
        }

        fun addArgument(expression: Expression) { arguments += expression }

        private fun sub(operator: String, block: ExpressionBuilder.() -> Unit) {
            arguments += ExpressionBuilder(operator).apply(block).build()
        }

        fun eq(block: ExpressionBuilder.() -> Unit) = sub("==", block)

        fun neq(block: ExpressionBuilder.() -> Unit) = sub("!=", block)

        fun lt(block: ExpressionBuilder.() -> Unit) = sub("<", block)

        fun all(block: ExpressionBuilder.() -> Unit) = sub("all", block)

        fun any(block: ExpressionBuilder.() -> Unit) = sub("any", block)

        fun match(block: ExpressionBuilder.() -> Unit) = sub("match", block)

        fun build(): Expression = Expression(operator, arguments.toList())
    }

    companion object {
        fun literal(value: Any?): Expression = Expression("literal", listOf(value))

        fun get(property: String): Expression = Expression("get", listOf(property))
    }
}
