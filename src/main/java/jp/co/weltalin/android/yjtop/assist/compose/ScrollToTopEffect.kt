/*
 * When invoked, asks the view model to scroll to the Top target, suspending until scrollTo
 * returns.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import jp.co.weltalin.android.yjtop.assist.AssistItem2
import jp.co.weltalin.android.yjtop.assist.AssistViewModel

internal class ScrollToTopEffect(
    private val viewModel: AssistViewModel,
) {

    suspend operator fun invoke() {
        viewModel.scrollTo(AssistItem2.ScrollTarget.Top)
    }
}
