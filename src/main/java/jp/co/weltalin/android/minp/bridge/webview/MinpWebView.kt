/*
 * A WebView that carries the native-to-page half of the bridge and relays scrolling. bind installs
 * the chrome and view clients, turns on JavaScript and third-party cookies, and stores the scroll
 * listener. The send methods then push JSON into window.MinpJSBridge on the page. Calls from the
 * page arrive only through the alert hook that bind installs, so nothing reaches the presenter
 * until bind has run.
 */
package jp.co.weltalin.android.minp.bridge.webview

import timber.log.Timber
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebView
import jp.co.weltalin.android.minp.BuildConfig

class MinpWebView : WebView {

    /**
     * Set by bind and null until then, so any scroll events before binding are dropped.
     */
    var scrollChangedListener: ScrollChangedListener? = null

    interface ScrollChangedListener {
        fun onScrollChanged(top: Int, oldTop: Int)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * MinpWebViewにBridgePresenterでの処理を設定する
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun bind(
        presenter: BridgePresenter,
        scrollChangedListener: ScrollChangedListener,
        titleCallback: MinpFragment.TitleCallback
    ) {
        webChromeClient = MinpWebChromeClient(presenter, titleCallback)
        webViewClient = MinpWebViewClient()
        settings.javaScriptEnabled = true
        CookieManager.getInstance().apply {
            setAcceptThirdPartyCookies(this@MinpWebView, true)
        }
        this.scrollChangedListener = scrollChangedListener
        // Remote debugging is on only when the build type is exactly "debug". This is a static,
        // process-wide setting rather than one per view.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.BUILD_TYPE == "debug")
    }

    fun callEvent(json: String) {
        Timber.d("callEvent: $json")
        // The JSON text is spliced into the script without quoting, so it must be a valid
        // JavaScript expression such as an object literal. The null callback discards whatever the
        // script returns.
        evaluateJavascript("window.MinpJSBridge.callEvent($json)", null)
    }

    fun disposeEvent(json: String) {
        Timber.d("disposeEvent: $json")
        evaluateJavascript("window.MinpJSBridge.disposeEvent($json)", null)
    }

    fun res(json: String) {
        Timber.d("res: $json")
        evaluateJavascript("window.MinpJSBridge.res($json)", null)
    }

    fun err(json: String) {
        Timber.d("err: $json")
        evaluateJavascript("window.MinpJSBridge.err($json)", null)
    }

    fun callLifecycleEvent(json: String) {
        Timber.d("callLifecycleEvent: $json")
        evaluateJavascript("window.MinpJSBridge.callEvent($json)", null)
    }

    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
        super.onScrollChanged(left, top, oldLeft, oldTop)
        // Only vertical offsets are passed on, and horizontal scroll is ignored.
        scrollChangedListener?.onScrollChanged(top, oldTop)
    }
}
