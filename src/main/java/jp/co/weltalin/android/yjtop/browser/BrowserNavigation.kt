package jp.co.weltalin.android.yjtop.browser

/** Where a tapped link leads when the screen cannot show it itself. */
sealed class BrowserNavigation {
    /** A link of a scheme the page cannot open: it goes to the browser screen. */
    data class UrlSchemeUnsupported(val url: String) : BrowserNavigation()

    /** An app link to an article, which the screen opens itself. */
    data class UrlSchemeSuccess(val contentId: String, val serviceId: String, val isVideo: Boolean, val url: String) : BrowserNavigation()
}
