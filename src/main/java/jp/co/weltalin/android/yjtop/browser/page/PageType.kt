package jp.co.weltalin.android.yjtop.browser.page

import android.net.Uri
import jp.co.weltalin.android.yjtop.domain.search.Category

/**
 * The kinds of page the browser screen gives a page client, navibar or toolbar look of their own
 * (the weather pages, the Q&A pages, the search results pages, the calendar).
 */
enum class PageType {
    WEATHER,
    CHIEBUKURO,
    SERP,
    CALENDAR,
    DEFAULT;

    companion object {
        private const val CHIEBUKURO_HOST = "chiebukuro.weltalin.co.jp"
        private const val OWN_DOMAIN = "weltalin.co.jp"

        /** The weather pages' address (setting `yjtop.weatherUrl`). */
        private fun weatherUrl() = System.getProperty("yjtop.weatherUrl") ?: "https://yjapp.weltalin.co.jp/weather/"

        /** The calendar's pages (setting `yjtop.calendarUrl`). */
        @JvmStatic
        fun calendarUrl(): String = System.getProperty("yjtop.calendarUrl") ?: "https://yj-calendar.weltalin.co.jp/"

        /** A web page (http or https) outside the maker's own sites. */
        @JvmStatic
        fun isExternalUrl(url: String): Boolean {
            val uri = Uri.parse(url)
            val host = uri.host ?: return false
            return (uri.scheme == "http" || uri.scheme == "https") && host != OWN_DOMAIN && !host.endsWith(".$OWN_DOMAIN")
        }

        /** The kind of the page at [url]: the weather pages, the Q&A site's pages, a search category's results pages, else the default. */
        @JvmStatic
        fun getType(url: String?): PageType {
            val host = url?.let { Uri.parse(it).host } ?: return DEFAULT
            if (url.startsWith(weatherUrl())) return WEATHER
            if (host == CHIEBUKURO_HOST || host.endsWith(".$CHIEBUKURO_HOST")) return CHIEBUKURO
            if (url.startsWith(calendarUrl())) return CALENDAR
            return if (Category.fromUrl(url).isSerpHeader) SERP else DEFAULT
        }
    }
}
