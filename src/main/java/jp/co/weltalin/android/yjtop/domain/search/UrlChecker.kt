package jp.co.weltalin.android.yjtop.domain.search

import android.util.Patterns
import android.webkit.URLUtil

/** Tells a copied or selected text that is a web address (http or https) from a search word. */
object UrlChecker {
    @JvmStatic
    fun isUrl(text: String): Boolean = URLUtil.isNetworkUrl(text) && Patterns.WEB_URL.matcher(text).matches()
}
