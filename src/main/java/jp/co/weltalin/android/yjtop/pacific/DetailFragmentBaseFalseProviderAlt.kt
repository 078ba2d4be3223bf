package jp.co.weltalin.android.yjtop.pacific

/**
 * Returns false, same as DetailFragmentBaseFalseProvider; the search sheet collector uses this
 * one.
 */
internal object DetailFragmentBaseFalseProviderAlt : () -> Boolean {
    override fun invoke(): Boolean = false

}
