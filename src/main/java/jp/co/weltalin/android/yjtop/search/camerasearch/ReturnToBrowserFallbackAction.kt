/*
 * Callback, run after a file compression error, that starts the browser activity and finishes the
 * host activity.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import jp.co.weltalin.android.yjtop.browser.BrowserIntents

internal class ReturnToBrowserFallbackAction(
    private val fragment: CameraSearchFragment
) : () -> Unit {

    override fun invoke() {
        fragment.context?.let { it.startActivity(BrowserIntents.createIntent(it)) }
        fragment.activity?.finish()
    }
}
