package jp.co.weltalin.android.commonbrowser

import android.net.http.SslError
import android.webkit.WebView

/**
 * A browser tab: its id, the WebView that shows its pages and the id of the tab it was opened
 * from (-1 for none).
 */
interface Tab {

    fun getId(): Long

    /** What the tab list reports of a tab. */
    interface State {
        fun getId(): Long
    }

    /** A tab as the window list shows it. */
    interface Window : State {
        fun getUrl(): String?
        fun getTitle(): String?
    }

    class Entry(private val id: Long, val webView: WebView, val parentId: Long) : Tab, Window {
        /** Whether its page is loading: from the start of a page until it has finished. */
        var loading = false
        /** The certificate errors the user let its pages through. */
        private val allowedSslErrors = ArrayList<SslError?>()

        fun addAllowedSslError(error: SslError?) {
            allowedSslErrors.add(error)
        }

        override fun getId(): Long = id
        override fun getUrl(): String? = webView.url
        override fun getTitle(): String? = webView.title
    }
}
