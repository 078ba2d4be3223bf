package jp.co.weltalin.android.yjtop.search.camerasearch

/**
 * A function that switches UI to the result display mode.
 */
internal class ShowResultAction(
    private val fragment: CameraSearchFragment,
) : () -> Unit {

    /**
     * Only switches display mode; unlike ErrorDialogResultAction, it registers no reload.
     */
    override fun invoke() {
        fragment.getViewModelFromFragment()
            .setDisplayMode(CameraSearchDisplayMode.RESULT)
    }
}
