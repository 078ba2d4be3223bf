package jp.co.weltalin.android.yjtop.pacific

import android.webkit.WebView

/**
 * Invoked once the WebView's visual state as of the posted request is ready to draw; requestId is
 * ignored.
 */
class DetailFragmentBaseVisualStateCallback(private val base: DetailFragmentBase) : WebView.VisualStateCallback() {
    override fun onComplete(requestId: Long) {
        base.hideSkeleton()
    }
}
