package jp.co.weltalin.android.yjtop.browser.page

import android.net.Uri

/**
 * The kinds of page the browser screen gives a page client, navibar or toolbar look of their own
 * (the weather pages, the Q&A pages).
 */
enum class PageType {
    WEATHER,
    CHIEBUKURO,
    DEFAULT;

    companion object {
        private const val CHIEBUKURO_HOST = "chiebukuro.weltalin.co.jp"

        /** The kind of the page at [url]: the Q&A site's pages, else the default. */
        @JvmStatic
        fun getType(url: String?): PageType {
            val host = url?.let { Uri.parse(it).host } ?: return DEFAULT
            return if (host == CHIEBUKURO_HOST || host.endsWith(".$CHIEBUKURO_HOST")) CHIEBUKURO else DEFAULT
        }
    }
}
