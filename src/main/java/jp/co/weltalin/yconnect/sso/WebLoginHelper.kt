/*
 * Builds the authorization request URL from the login's prompt and type, then loads it in a web
 * view that it makes the activity's content. It watches navigation: any address starting with the
 * app's URI scheme is caught, parsed against the stored state, and the result goes to LoginClient.
 * Page start and page finish drive the listener's loading dialog.
 */
package jp.co.weltalin.yconnect.sso

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.http.HttpCacheUtil
import jp.co.weltalin.yconnect.core.http.HttpParameters
import jp.co.weltalin.yconnect.core.http.YConnectServer
import jp.co.weltalin.yconnect.data.util.LoginStatusUtil
import jp.co.weltalin.yconnect.data.util.StateUtil
import jp.co.weltalin.yconnect.sso.api.authorization.AuthParameters
import jp.co.weltalin.yconnect.sso.api.authorization.CallbackParser

/**
 * Runs a login in a web view: shows the server's authorization page and, when it redirects to
 * the app's URI scheme, hands the callback to [LoginClient].
 */
class WebLoginHelper(
    private val activity: SsoBaseActivity,
    private val listener: SsoBaseActivity,
    private val prompt: String,
    private val loginType: SSOLoginTypeDetail
) {
    /**
     * Null until start builds the view. It stays null when start fails early, so a back press in
     * WebLoginActivity then ends the login as a failure.
     */
    var webView: WebView? = null
        private set
    private var serviceUrl: String? = null
    val extraParameters = HttpParameters()

    /**
     * Must be called before start, because start reads it into the request parameters.
     */
    fun setServiceUrl(serviceUrl: String?) {
        this.serviceUrl = serviceUrl
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun start() {
        val manager = YJLoginManager.getInstance()
        val scheme = manager.customUriScheme
        // Without a client ID or a scheme, no request can be built and no redirect recognised. The
        // login therefore fails before any web view exists.
        if (manager.clientId.isNullOrEmpty() || scheme.isNullOrEmpty()) {
            listener.onLoginFailure(YJLoginException("not_initialized", "YJLoginManager.initialize has not run"))
            return
        }
        // Creating the parameters also generates a fresh state, which the redirect is later
        // checked against.
        val params = AuthParameters.create(prompt, loginType, serviceUrl, null, null, null, null)
        // Extras that subclasses put in through addParameters are added after the standard
        // parameters.
        params.putAll(extraParameters)
        val url = Uri.parse(YConnectServer.resolve(HttpCacheUtil.AUTHORIZATION_URL)).buildUpon()
            .apply { params.forEach { (k, v) -> appendQueryParameter(k, v) } }.build().toString()
        val client = LoginClient(activity, listener, prompt, loginType)
        webView = WebView(activity).apply {
            LoginStatusUtil.configureWebView(this, true)
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Ordinary pages return false and load in the view. The redirect to the app
                    // returns true, so the view does not load it.
                    if (!url.startsWith(scheme)) return false
                    // The parser throws on a wrong scheme, a server error, a state mismatch or a
                    // missing code; each of these goes to client.fail.
                    runCatching { CallbackParser.parseCallbackUri(Uri.parse(url), scheme, StateUtil.getState()) }
                        .onSuccess { listener.showLoading(); client.complete(it) }
                        .onFailure { client.fail(it) }
                    return true
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    listener.showLoading()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    listener.onWebPageFinished()
                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    SslErrorHelper.handle(handler)
                }
            }
        }
        activity.setContentView(webView)
        webView?.loadUrl(url)
    }
}
