package jp.co.weltalin.android.yjtop.follow

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider

/**
 * The follow tab's page: the articles of the followed themes, served under the app's API address (`yjtop.apiUrl`,
 * path `follow`). Every tapped link goes to [onReceivedOverrideUrl]; a failed main page reports whether the device is
 * connected.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class FollowWebView(
    context: Context,
    private val onPageFinished: () -> Unit,
    private val onReceivedOverrideUrl: (String) -> Unit,
    private val onReceivedError: (Boolean) -> Unit,
    textZoom: Int,
) : WebView(context) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.textZoom = textZoom
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                onReceivedOverrideUrl(request.url.toString())
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                if (url != BLANK) onPageFinished()
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    view.loadUrl(BLANK)
                    onReceivedError(ClientInfoProvider.isConnected(view.context))
                }
            }
        }
    }

    companion object {
        private const val BLANK = "about:blank"

        /** The follow page's address under the app's API address. */
        fun pageUrl(): String = System.getProperty(RemoteApi.API_URL_PROPERTY, "https://api.example/").trimEnd('/') + "/follow"

        /** The follow help page. */
        fun helpUrl(): String = pageUrl() + "/help"

        /** Loads the page with the state's text zoom. */
        fun loadContent(webView: FollowWebView, uiState: FollowUiState) {
            webView.settings.textZoom = uiState.textZoom
            webView.loadUrl(pageUrl())
        }

        fun reloadPage(webView: FollowWebView) = webView.reload()

        fun release(webView: FollowWebView) {
            webView.stopLoading()
            webView.destroy()
        }
    }
}
