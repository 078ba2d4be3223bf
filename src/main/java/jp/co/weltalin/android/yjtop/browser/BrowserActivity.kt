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
import jp.co.weltalin.android.yjtop.application.browser.BrowserService
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory

/**
 * The in-app browser screen: a tabbed [WebBrowser] shown by its page, [BrowserFragment] (navibar,
 * page, toolbar, window list). A link sent here opens as [BrowserService.handleIntent] decides (the
 * shown tab, or a new tab when none is open, the intent asks for one or the new-tab setting is on);
 * back goes back in the page history and leaves the screen at its start.
 */
class BrowserActivity : AppCompatActivity(), BrowserActivityConnector {

    @JvmField
    var mRootView: ViewGroup? = null

    @JvmField
    var mLoadingView: ViewGroup? = null

    private var unbinder: Unbinder? = null

    private var browser: WebBrowser? = null

    override fun getBrowser(): WebBrowser = requireBrowser()

    override fun getRootViewGroup(): ViewGroup? = mRootView

    override fun openStreamCategory(streamCategory: StreamCategory?) = finish()

    override fun close() = finish()

    override fun finishBrowser(isOnCurrentTab: Boolean) = finish()

    private val page: BrowserFragment? get() = supportFragmentManager.findFragmentByTag(TAG_PAGE) as? BrowserFragment

    fun requireBrowser(): WebBrowser = browser ?: throw IllegalStateException("getBrowser() was executed when browser == null")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        unbinder = ButterKnife.bind(this)
        val browser = WebBrowser(this, findViewById(R.id.browser_webview_container))
        this.browser = browser
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                page?.onBackPressed() ?: finish()
            }
        })
        // Replaced on every creation: a page restored with the screen would have no browser (this one is new).
        // The page opens the intent's link.
        supportFragmentManager.beginTransaction()
            .replace(R.id.browser_page, BrowserFragment(), TAG_PAGE)
            .commitNow()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        page?.onNewIntent(intent)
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
        private const val TAG_PAGE = "BrowserFragment"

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
