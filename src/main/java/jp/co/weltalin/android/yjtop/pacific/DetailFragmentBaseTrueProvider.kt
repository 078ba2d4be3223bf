/*
 * Supplies a constant true as a no-argument Boolean function for provider parameters.
 */
package jp.co.weltalin.android.yjtop.pacific

internal object DetailFragmentBaseTrueProvider : () -> Boolean {
    override fun invoke(): Boolean = true

}
