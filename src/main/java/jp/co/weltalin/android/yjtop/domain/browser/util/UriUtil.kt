package jp.co.weltalin.android.yjtop.domain.browser.util

import android.net.Uri

object UriUtil {

    object Parser {
        /** The URI of an absolute URL; null for a blank or relative one. */
        fun parse(url: String?): Uri? {
            if (url.isNullOrBlank()) return null
            val uri = Uri.parse(url)
            return if (uri.scheme.isNullOrEmpty()) null else uri
        }
    }
}
