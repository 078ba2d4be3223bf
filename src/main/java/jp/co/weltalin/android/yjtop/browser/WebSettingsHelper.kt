package jp.co.weltalin.android.yjtop.browser

import android.content.Context
import android.webkit.WebSettings

/** The settings every web view of the app shares: DOM storage on, pages fit the view. */
object WebSettingsHelper {

    @JvmStatic
    fun setup(settings: WebSettings?, @Suppress("UNUSED_PARAMETER") context: Context) {
        settings ?: return
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
    }
}
