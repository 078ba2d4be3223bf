package jp.co.weltalin.android.yjtop.browser

import android.content.Context
import android.net.Uri
import jp.co.weltalin.android.yjtop.common.MarketLauncher

/** A store link (`market:`) a page follows opens the store app. */
object AppLinkHandler {
    fun handle(context: Context?, url: String): Boolean {
        if (context == null || Uri.parse(url).scheme != "market") return false
        return MarketLauncher.launch(context, MarketLauncher.createIntent(url), null)
    }
}
