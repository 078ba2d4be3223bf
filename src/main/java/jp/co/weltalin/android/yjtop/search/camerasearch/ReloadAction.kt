/*
 * Callback that asks the fragment's view model to reload when invoked.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

internal class ReloadAction(
    private val fragment: CameraSearchFragment,
) : () -> Unit {
    override fun invoke() {
        fragment
            .getViewModelFromFragment()
            .reload()
    }
}
