/*
 * Callback that reloads through the fragment's view model, run when the error dialog closes.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

internal class RetryAction(
    private val fragment: CameraSearchFragment
) : () -> Unit {

    override fun invoke() {
        fragment.getViewModelFromFragment()
            .reload()
    }
}
