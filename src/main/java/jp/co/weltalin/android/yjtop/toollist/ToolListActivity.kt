/*
 * Hosts the tool list fragment under a toolbar with a settings menu item, and logs screen views,
 * clicks and a user-action event. The first creation adds ToolListFragment; after recreation the
 * fragment manager restores it. The fragment side calls back through ModuleHost: setEditEnabled
 * toggles the settings item, and requestLogin starts a login whose result comes back to
 * onActivityResult. A successful login only sets a flag, and the login event is sent on the next
 * onResume. The screen logger is bound in onCreate, resumed and paused with the activity, and the
 * kisekae theme is reapplied to the header on resume, on regaining focus and on menu creation.
 */
package jp.co.weltalin.android.yjtop.toollist

import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.servicelogger.screen.toollist.ToolListScreen
import jp.co.weltalin.android.yjtop.toollist.fragment.ToolListFragment
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.databinding.ActivityToolListBinding
import kotlin.jvm.JvmStatic

class ToolListActivity : BaseActivity(), ModuleHost, ScreenProvider<ToolListScreen> {

    companion object ToolListFactory {
        @JvmStatic
        fun createIntent(activity: Activity): Intent {
            return Intent(activity, ToolListActivity::class.java)
        }
    }

    private lateinit var binding: ActivityToolListBinding

    /**
     * Null until onCreateOptionsMenu runs. setEditEnabled can be called before that, so
     * menuItemEnabled keeps the wanted state until the menu exists.
     */
    private var menu: Menu? = null
    private var menuItemEnabled = false
    private var dependencies: ToolListDependencies = DefaultToolListDependencies()
    /**
     * Set after a successful login, then read and cleared on the next onResume so the login event
     * is logged once per login.
     */
    private var pendingLoginLog: Boolean = false

    /**
     * Created on first use, which is the bind call in onCreate.
     */
    private val screenLogger: Lazy<ServiceLogger2<ToolListScreen>> = lazy {
        dependencies.serviceLogger()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivityToolListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        screenLogger.value.bind(this)

        val fm = supportFragmentManager
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // put a second copy in the container.
        if (savedInstanceState == null) {
            val fragment = ToolListFragment()

            // commitNow attaches the fragment before onCreate goes on, rather than on a later pass
            // of the main thread.
            fm.beginTransaction()
                .add(R.id.tool_list_container, fragment)
                .commitNow()
        }

        setupToolbar(headerSearchToolbar, true)

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Disabling this callback first makes the dispatcher fall through to the
                    // default back handling instead of calling this callback again. The zero
                    // transition then suppresses the exit animation.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    overridePendingTransition(0, 0)
                }
            }
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An existing instance brought forward with a new intent also appears without animation.
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        setupHeaderSearch()
        screenLogger.value.resume()

        dependencies.eventLogSink().send(
            UserActionLogBuilder(DomainRegistry.ensureInstance())
                .setScreenName("tool")
                .build()
        )

        // Clearing the flag right after logging keeps a later resume from sending the event again.
        if (pendingLoginLog) {
            ServiceLogger2.log(ToolListScreen.EventLogs.login())
            pendingLoginLog = false
        }
    }

    override fun onPause() {
        super.onPause()
        screenLogger.value.pause()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The header is themed again each time the window regains focus.
        if (hasFocus) setupHeaderSearch()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_tool_list, menu)
        this.menu = menu

        // Applies any enabled state that setEditEnabled stored before the menu existed, and logs a
        // view of the settings item.
        updateEditMenuItem()
        setupHeaderSearch()

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_toollist_settings) {
            ServiceLogger2.logClick(this.getScreen().viewLogs.viewSet())
            openToolSettings()
        }
        // The settings item is not consumed here, so super still receives every selected item.
        return super.onOptionsItemSelected(item)
    }

    private val headerSearchToolbar: Toolbar
        get() = binding.homeHeaderSearchRoot

    private fun setupHeaderSearch() {
        val kisekaeSettings = KisekaeSettings.getInstance()
        // Without a kisekae the header stays as laid out.
        if (kisekaeSettings.isApplied()) {
            kisekaeSettings.applyTo(headerSearchToolbar)
        }
    }

    private fun openToolSettings() {
        startActivity(ToolSettingActivity.createIntent(this, ToolSettingActivity.From.TOOL_LIST))
        overridePendingTransition(0, 0)
    }

    override fun setEditEnabled(isEnable: Boolean) {
        menuItemEnabled = isEnable
        // Before the menu exists only the flag is stored, and updateEditMenuItem applies it later.
        menu?.findItem(R.id.menu_toollist_settings)?.let {
            it.isEnabled = isEnable
        }
    }

    private fun updateEditMenuItem() {
        menu?.findItem(R.id.menu_toollist_settings)?.let {
            ServiceLogger2.logView(this.getScreen().beaconLogs.sendSet())
            it.isEnabled = menuItemEnabled
        }
    }

    override fun requestLogin() {
        // Request code 11 is the one matched first in onActivityResult.
        dependencies.loginService().startLogin(this, 11, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        val loginService = dependencies.loginService()

        // Code 11 is this activity's own login request. Code 2 opens the mail site in the browser,
        // but only when the user is logged in.
        if (loginService.handleActivityResult(requestCode, 11)) {
            val isLogin = loginService.isLoggedIn
            onLoginStateChanged(isLogin)
        } else if (loginService.isLoggedIn && loginService.handleActivityResult(requestCode, 2)) {
            BrowserIntents.createIntent(this, "https://mail.weltalin.co.jp").let { startActivity(it) }
        }
    }

    private fun onLoginStateChanged(isLogin: Boolean) {
        // ログインイベントは次回の onResume で送信する
        if (isLogin) {
            pendingLoginLog = true
        }
    }

    /**
     * Creates the lazy logger if nothing has used it yet.
     */
    override fun getScreen(): ToolListScreen {
        return screenLogger.value.screen
    }
}
