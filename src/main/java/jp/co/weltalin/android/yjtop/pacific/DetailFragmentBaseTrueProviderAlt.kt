package jp.co.weltalin.android.yjtop.pacific

/**
 * Returns true, same as DetailFragmentBaseTrueProvider; the search sheet collector uses this one.
 */
internal object DetailFragmentBaseTrueProviderAlt : () -> Boolean {
    override fun invoke(): Boolean = true

}
