package jp.co.weltalin.android.yjtop.browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife
import butterknife.Unbinder
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.yjtop.R

/**
 * The in-app browser screen: a tabbed [WebBrowser] whose shown tab fills the screen. A link sent
 * here opens in the shown tab, or in a new tab when none is open or the intent asks for one; back
 * goes back in the page history and leaves the screen at its start.
 */
class BrowserActivity : AppCompatActivity() {

    @JvmField
    var mRootView: ViewGroup? = null

    @JvmField
    var mLoadingView: ViewGroup? = null

    private var unbinder: Unbinder? = null

    private var browser: WebBrowser? = null

    fun getBrowser(): WebBrowser? = browser

    fun requireBrowser(): WebBrowser = browser ?: throw IllegalStateException("getBrowser() was executed when browser == null")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        unbinder = ButterKnife.bind(this)
        browser = WebBrowser(this, findViewById(R.id.browser_webview_container))
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val browser = requireBrowser()
                if (browser.canGoBack()) browser.goBack() else finish()
            }
        })
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        val browser = requireBrowser()
        val url = intent.dataString ?: if (browser.isInitialized()) return else DEFAULT_URL
        if (intent.getBooleanExtra(EXTRA_FORCE_NEW_TAB, false)) browser.openNewTab(url) else browser.loadUrl(url)
    }

    override fun onResume() {
        super.onResume()
        browser?.onResume()
    }

    override fun onPause() {
        browser?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        browser?.destroy()
        unbinder?.unbind()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_FORCE_NEW_TAB = "EXTRA_FORCE_NEW_TAB"
        private const val DEFAULT_URL = "about:blank"

        @JvmStatic
        fun start(context: Context, url: String) {
            context.startActivity(BrowserIntents.createIntent(context, url))
        }

        @JvmStatic
        fun start(context: Context, uri: Uri) {
            context.startActivity(BrowserIntents.create(context, uri))
        }

        /** Opens [url] in a new tab. */
        @JvmStatic
        fun open(context: Context, url: String) {
            context.startActivity(BrowserIntents.createIntent(context, url).putExtra(EXTRA_FORCE_NEW_TAB, true))
        }
    }
}
