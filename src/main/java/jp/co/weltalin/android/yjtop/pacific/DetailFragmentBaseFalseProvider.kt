/*
 * Supplies a constant false as a no-argument Boolean function to any caller that expects a
 * provider.
 */
package jp.co.weltalin.android.yjtop.pacific

internal object DetailFragmentBaseFalseProvider : () -> Boolean {
    override fun invoke(): Boolean = false

}
