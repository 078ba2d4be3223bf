package jp.co.weltalin.android.yjtop.common.url

import android.net.Uri
import android.webkit.URLUtil

/**
 * Adds query parameters to a URL (written for the trend screen's callers: `build(url, params)`, `instance`).
 * A parameter already in the URL with the same name is replaced.
 */
object UrlBuilder {

    val instance: UrlBuilder get() = this

    fun build(url: String, params: Map<String, String>): String {
        val uri = Uri.parse(url)
        val builder = uri.buildUpon().clearQuery()
        uri.queryParameterNames.filterNot { it in params }.forEach { name ->
            uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
        }
        params.forEach { (name, value) -> builder.appendQueryParameter(name, value) }
        return builder.build().toString()
    }

    /** A page whose selected words get no search menu: anything but a web page (blank, local, data). */
    fun isExcludedUrl(url: String): Boolean = !URLUtil.isNetworkUrl(url)
}
