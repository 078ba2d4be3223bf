/*
 * Adapts the link list view model to a no-argument callback that calls onShouldShowLinkList when
 * invoked.
 */
package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.follow.linklist.FollowLinkListViewModel

internal class ShouldShowLinkListCallback(
        private val viewModel: FollowLinkListViewModel) : Function0<Unit> {

    public override operator fun invoke() {
        viewModel.onShouldShowLinkList()
    }
}
