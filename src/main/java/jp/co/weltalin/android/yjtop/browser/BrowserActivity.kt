package jp.co.weltalin.android.yjtop.browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife
import butterknife.Unbinder
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.browser.BrowserService
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.LifecycleEvent
import jp.co.weltalin.android.yjtop.splash.SplashActivity
import jp.co.weltalin.android.yjtop.voice.VoiceSearch

/**
 * The in-app browser screen: a tabbed [WebBrowser] shown by its page, [BrowserFragment] (navibar,
 * page, toolbar, window list), run by [BrowserActivityPresenter]. A link sent here opens as
 * [BrowserService.handleIntent] decides (the shown tab, or a new tab when none is open, the intent asks
 * for one or the new-tab setting is on); back goes back in the page history, then leaves the screen as
 * the presenter decides from where it was opened.
 */
class BrowserActivity : AppCompatActivity(), BrowserActivityConnector, ScreenProvider<LifecycleEvent> {

    @JvmField
    var mRootView: ViewGroup? = null

    @JvmField
    var mLoadingView: ViewGroup? = null

    private var unbinder: Unbinder? = null

    // The browser holds this screen's views and a page restored with the screen asks for it as it starts:
    // it is made at once, on the main thread.
    private val presenter by lazy {
        BrowserActivityPresenter(this, this, ioScheduler = Schedulers.trampoline(), mainScheduler = Schedulers.trampoline())
    }

    override fun getBrowser(): WebBrowser = requireBrowser()

    override fun getRootViewGroup(): ViewGroup? = mRootView

    override fun getScreen(): LifecycleEvent = presenter.getLifecycleEvents().screen

    override fun openStreamCategory(streamCategory: StreamCategory?) =
        presenter.handleStreamCategory(streamCategory, intent.getIntExtra(BrowserIntents.EXTRA_FROM, -1))

    override fun close() = finish()

    override fun finishBrowser(isOnCurrentTab: Boolean) =
        presenter.handleFromExternal(isOnCurrentTab, intent.getIntExtra(BrowserIntents.EXTRA_FROM, -1), isTaskRoot)

    private val page: BrowserFragment? get() = supportFragmentManager.findFragmentByTag(TAG_PAGE) as? BrowserFragment

    fun requireBrowser(): WebBrowser = presenter.requireBrowser()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                page?.onBackPressed() ?: finish()
            }
        })
        presenter.initialize(savedInstanceState, intent, this)
        if (isFinishing) return
        presenter.handleDataString(intent.dataString)
        intent.getBundleExtra(EXTRA_VOICE_UI_STATE)?.let {
            presenter.onVoiceStateChanged(it, intent.getIntExtra(EXTRA_VOICE_UI_TRANSITION, 0))
        }
    }

    override fun showTutorial() {
        startActivity(SplashActivity.createLaunchIntent(this, LAUNCH_SOURCE_BROWSER).setData(intent.data))
        finish()
    }

    override fun prepareView() {
        setContentView(R.layout.activity_browser)
        unbinder = ButterKnife.bind(this)
    }

    override fun showLaunchScreen() {
        mLoadingView?.visibility = View.VISIBLE
    }

    // Replaced on every creation: a page restored with the screen would have no browser (this one is new).
    // The page opens the intent's link.
    override fun onBrowserCreated() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.browser_page, BrowserFragment(), TAG_PAGE)
            .commitNow()
    }

    override fun onBrowserReady() {
        mLoadingView?.visibility = View.GONE
    }

    override fun showLoadError() {
        Toast.makeText(this, R.string.error_server, Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        page?.onActivityResult(requestCode, resultCode, data)
    }

    override fun openFromExternalPush() = HomeActivity.start(this)

    override fun finishWithBack() {
        HomeActivity.start(this)
        finish()
    }

    override fun onHandled() = finish()

    override fun showStreamCategory(streamCategory: StreamCategory) = HomeActivity.startWithCategory(this, streamCategory)

    /** The voice search that opened this page goes on over it, then closes. */
    override fun showVoiceState(voiceState: Bundle) = VoiceSearch(this).run {
        restoreState(voiceState)
        endWithDelay()
    }

    override fun hideVoiceState(voiceState: Bundle) = VoiceSearch(this).run {
        restoreState(voiceState)
        refreshScreen()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        page?.onNewIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveInstanceState(outState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        presenter.onWindowFocusChanged(hasFocus)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        unbinder?.unbind()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_FORCE_NEW_TAB = "EXTRA_FORCE_NEW_TAB"
        private const val EXTRA_VOICE_UI_STATE = "EXTRA_VOICE_UI_STATE"
        private const val EXTRA_VOICE_UI_TRANSITION = "EXTRA_VOICE_UI_TRANSITION"
        private const val TAG_PAGE = "BrowserFragment"
        /** The splash's launch source that opens the browser with the intent's link afterwards. */
        private const val LAUNCH_SOURCE_BROWSER = 2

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
