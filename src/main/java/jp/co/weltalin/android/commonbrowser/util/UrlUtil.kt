package jp.co.weltalin.android.commonbrowser.util

import android.net.Uri
import jp.co.weltalin.android.yjtop.domain.search.Category

/** URLs as the browser's address bar and navibar see them. */
object UrlUtil {

    /** On a narrow bar ([isSmartPhone]) the URL without its http(s) scheme, else the whole URL. */
    @JvmStatic
    fun toDisplayUrl(url: String, isSmartPhone: Boolean): String =
        if (isSmartPhone) url.replaceFirst(Regex("^https?://", RegexOption.IGNORE_CASE), "") else url

    /** The host of [url], null when it has none. */
    @JvmStatic
    fun getHost(url: String?): String? = url?.let { Uri.parse(it).host }

    /** [url] when it is a search results page (of a search category), else null. */
    @JvmStatic
    fun getSearchPageUrl(url: String?): String? = url?.takeIf { Category.fromUrl(it) != Category.UNKNOWN }

    /** [url] without its fragment and trailing slash, so that two addresses of one page compare equal; null for null. */
    @JvmStatic
    fun normalize(url: String?): String? = url?.substringBefore('#')?.trimEnd('/')
}
