/*
 * Callback that starts the browser activity, then finishes the hosting activity.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import jp.co.weltalin.android.yjtop.browser.BrowserIntents

internal class ReturnToBrowserAction(
    private val fragment: CameraSearchFragment,
) : () -> Unit {

    override fun invoke() {
        // Skipped when the fragment has no context.
        fragment.context?.let { it.startActivity(BrowserIntents.createIntent(it)) }
        fragment.activity?.finish()
    }
}
