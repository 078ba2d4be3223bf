/*
 * A function object that can be passed as a tab-click callback, forwarding each tab to the
 * receiver's onClickTab.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

internal class OnClickTabReference(private val receiver: CameraSearchViewModel) : (CameraSearchResultTabUiState) -> Unit {
    override fun invoke(tab: CameraSearchResultTabUiState) {
        receiver.onClickTab(tab)
    }
}
