package jp.co.weltalin.android.yjtop.browser

/** Where a tapped link leads when the screen cannot show it itself. */
sealed class BrowserNavigation {
    /** A link of a scheme the page cannot open: it goes to the browser screen. */
    data class UrlSchemeUnsupported(val url: String) : BrowserNavigation()
}
