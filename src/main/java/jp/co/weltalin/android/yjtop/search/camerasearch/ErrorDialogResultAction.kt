/*
 * A no-argument callback that switches the view model to result display mode, then sets up what
 * happens when the error dialog closes.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import jp.co.weltalin.android.yjtop.search.camerasearch.dialog.CameraSearchErrorDialogFragment

internal class ErrorDialogResultAction(
    private val fragment: CameraSearchFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.getViewModelFromFragment()
            .setDisplayMode(CameraSearchDisplayMode.RESULT)
        // Closing the error dialog afterwards triggers a reload through ReloadAction.
        CameraSearchErrorDialogFragment.registerCloseListener(
            fragmentManager = fragment.parentFragmentManager,
            lifecycleOwner = fragment.viewLifecycleOwner,
            action = ReloadAction(fragment),
        )
    }
}
