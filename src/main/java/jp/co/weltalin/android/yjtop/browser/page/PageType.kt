package jp.co.weltalin.android.yjtop.browser.page

/**
 * The kinds of page the browser screen gives a page client and navibar of their own (the weather
 * pages). Telling a page's kind from its URL comes with the screen's callers, out of the build yet.
 */
enum class PageType {
    WEATHER,
}
