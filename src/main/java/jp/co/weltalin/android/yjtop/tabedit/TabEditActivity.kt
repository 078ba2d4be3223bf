/*
 * Runs the tab editing screen. On first creation it shows either the logged-in or the
 * not-logged-in fragment through fragmentNavigator, and it swaps in the logged-in fragment when
 * the other one reports a login. The intent extras "from" and "guideTabId" are read in onCreate
 * and passed to the logged-in fragment. A ServiceLogger2 is created lazily from fragmentNavigator,
 * bound in onCreate and paused and resumed with the activity; it logs page views and up-navigation
 * clicks. Back and up presses both go through one dispatcher callback, which either has the
 * logged-in fragment show its error dialog or finishes the activity.
 */
package jp.co.weltalin.android.yjtop.tabedit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.core.app.TaskStackBuilder
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.databinding.ActivityTabEditBinding
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.servicelogger.screen.tabedit.TabEditScreenModule
import jp.co.weltalin.android.yjtop.tabedit.fragment.TabEditLoginFragment
import jp.co.weltalin.android.yjtop.tabedit.fragment.TabEditNoLoginFragment
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.tabedit.TabEditScreen

class TabEditActivity : BaseActivity(), TabEditNoLoginFragment.LoginStateListener, TabEditLoginFragment.MenuRefreshListener, ScreenProvider<TabEditScreen> {

    companion object IntentFactory {
        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, from: From? = null, guideTabId: String? = null): Intent =
            Intent(context, TabEditActivity::class.java).apply {
                from?.let { putExtra("from", it) }
                guideTabId?.let { putExtra("guideTabId", it) }
                // Assigning flags replaces any flags already set rather than adding to them. With
                // CLEAR_TOP, if this activity is already in the task, the activities above it are
                // cleared.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
    }

    /**
     * EXTERNAL has no log value, so createLoginFragment passes null both for an external launch
     * and when no "from" extra was given.
     */
    enum class From(val log: TabEditScreenModule.From?) {
        EXTERNAL(null),
        TUTORIAL(TabEditScreenModule.From.TUTORIAL),
    }

    private lateinit var binding: ActivityTabEditBinding

    private var from: From? = null
    private var guideTabId: String? = null

    private val isExternal: Boolean
        get() = when (from) {
            From.EXTERNAL -> true
            else -> false
        }

    /**
     * The logger is built from this navigator on its first use, so the navigator must be set
     * before the presenter is first touched.
     */
    var fragmentNavigator: TabEditModule = DefaultTabEditModule()
        private set

    private fun createPresenter(activity: TabEditActivity): ServiceLogger2<TabEditScreen> =
        activity.fragmentNavigator.createServiceLogger()

    /**
     * The logger is created lazily so that it is built after fragmentNavigator is initialized. The
     * first access is normally presenter.bind in onCreate.
     */
    private val presenterLazy = lazy { createPresenter(this) }

    private val presenter: ServiceLogger2<TabEditScreen> by presenterLazy

    override fun getScreen(): TabEditScreen = presenter.screen

    private fun createLoginFragment() = TabEditLoginFragment.createInstance(from?.log, guideTabId)

    override fun onLoggedIn() {
        fragmentNavigator.showFragment(this, createLoginFragment())
    }

    /**
     * When the screen was opened with From.EXTERNAL, the parent activities declared for it are
     * started before this activity finishes.
     */
    override fun finish() {
        if (isExternal) {
            TaskStackBuilder.create(this)
                .addParentStack(this)
                .startActivities()
        }
        super.finish()
    }

    /**
     * The kisekae settings are applied to the toolbar only when isApplied() is true; otherwise the
     * toolbar is left as it is.
     */
    override fun refreshMenu() {
        with(fragmentNavigator.getKisekaeSettings()) {
            if (isApplied()) {
                applyTo(binding.toolbar)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTabEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        presenter.bind(this)

        // A missing extra, or one that is not a From, gives null, which makes isExternal false and
        // the log value null.
        from = intent.getSerializableExtra("from") as? From
        guideTabId = intent.getStringExtra("guideTabId")

        // Only on a fresh start: after recreation, the fragment restored by the system is kept.
        // The "from" and "guideTabId" fields must already be read here, because
        // createLoginFragment uses them.
        if (savedInstanceState == null) {
            val fragment = if (DomainRegistry.getInstance().loginService.isLoggedIn) createLoginFragment() else TabEditNoLoginFragment.newInstance()
            fragmentNavigator.showFragment(this, fragment)
        }

        setupToolbar(binding.toolbar, true)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                fragmentNavigator.getCurrentFragment(this@TabEditActivity).let {
                    // When the logged-in fragment reports isFinishEnabled(), back shows its error
                    // dialog instead of leaving the screen.
                    if (it is TabEditLoginFragment && it.isFinishEnabled()) {
                        it.showErrorDialog()
                    } else {
                        finish()
                    }
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        presenter.pause()
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()

        // Inside run, `this` is the DomainRegistry, and it is what UserActionLogBuilder receives.
        DomainRegistry.getInstance().run {
            getUserActionLogger().send(
                UserActionLogBuilder(this).setScreenName("setting").build()
            )
        }
        presenter.logView(getScreen().viewLogs().pageView())
    }

    override fun onSupportNavigateUp(): Boolean {
        presenter.logClick(getScreen().clickLogs().navigateUp())
        // Up navigation is routed through the same back callback, so it follows the same
        // error-dialog-or-finish rule. The method returns false after that.
        onBackPressedDispatcher.onBackPressed()
        return false
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Each time the window regains focus while the logged-in fragment is current, the toolbar
        // theme is reapplied.
        if (hasFocus && fragmentNavigator.getCurrentFragment(this) is TabEditLoginFragment) {
            refreshMenu()
        }
    }
}
