package jp.co.weltalin.android.yjtop.toollist

import kisekae.KisekaeSettings
import toolmodule.DefaultToolListDependencies
import toolmodule.ToolListDependencies
import toolmodule.ToolListProvider
import servicelogger.ActivityServiceLogger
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
import screen.ScreenProvider
import databinding.ActivityToolListBinding
import kotlin.jvm.JvmStatic

class ToolListActivity : BaseActivity(), ToolListProvider, ScreenProvider<ToolListScreen> {

    companion object ToolListFactory {
        @JvmStatic
        fun createIntent(activity: Activity): Intent {
            return Intent(activity, ToolListActivity::class.java)
        }
    }

    private lateinit var binding: ActivityToolListBinding

    private var menu: Menu? = null
    /**
     * Keeps the state from setEditEnabled until the menu exists; updateEditMenuItem applies it in
     * onCreateOptionsMenu.
     */
    private var menuItemEnabled = false
    private var dependencies: ToolListDependencies = DefaultToolListDependencies()
    private var pendingLoginLog: Boolean = false

    /**
     * Lazy, so dependencies is read at first use, which is attach in onCreate.
     */
    private val screenLogger: Lazy<ActivityServiceLogger<ToolListScreen>> = lazy {
        dependencies.serviceLogger()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivityToolListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        screenLogger.value.attach(this)

        val fm = supportFragmentManager
        // Added only on first creation; after recreation the fragment manager restores it, and
        // adding again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = ToolListFragment()

            fm.r()
                .b(R.id.tool_list_container, fragment)
                .k()
        }

        setupToolbar(headerSearchToolbar, true)

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // Disabling first lets the re-dispatch reach the default handling, which closes
                // the screen, instead of this callback again; the 0, 0 transition removes the
                // animation.
                override fun handleOnBackPressed() {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    overridePendingTransition(0, 0)
                }
            }
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // No transition animation when this activity is brought back with a new intent.
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        setupHeaderSearch()
        screenLogger.value.onResume()

        dependencies.eventLogSink().send(
            UserActionLogBuilder(DomainRegistry.ensureInstance())
                .setPageName("tool")
                .build()
        )

        // The login event is held until resume and the flag cleared, so each login sends one event
        // after the screen is back.
        if (pendingLoginLog) {
            ActivityServiceLogger.logEvent(ToolListScreen.EventLogs.login())
            pendingLoginLog = false
        }
    }

    override fun onPause() {
        super.onPause()
        screenLogger.value.onPause()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied on focus, resume and menu creation so skin changes made on other screens show
        // when returning.
        if (hasFocus) setupHeaderSearch()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_tool_list, menu)
        this.menu = menu

        updateEditMenuItem()
        setupHeaderSearch()

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_toollist_settings) {
            screenLogger.value.logClick(this.getScreen().viewLogs.setting())
            openToolSettings()
        }
        return super.onOptionsItemSelected(item)
    }

    private val headerSearchToolbar: Toolbar
        get() = binding.homeHeaderSearchRoot

    private fun setupHeaderSearch() {
        val kisekaeSettings = KisekaeSettings.instance()
        if (kisekaeSettings.isEnabled()) {
            kisekaeSettings.applyTo(headerSearchToolbar)
        } else {
            applyDefaultHeaderBackground(headerSearchToolbar)
            applyDefaultHeaderIcons(headerSearchToolbar)
        }
    }

    private fun openToolSettings() {
        startActivity(ToolSettingActivity.createIntent(this, ToolSettingActivity.From.TOOL_LIST))
        overridePendingTransition(0, 0)
    }

    override fun setEditEnabled(isEnable: Boolean) {
        menuItemEnabled = isEnable
        menu?.findItem(R.id.menu_toollist_settings)?.let {
            it.isEnabled = isEnable
        }
    }

    private fun updateEditMenuItem() {
        menu?.findItem(R.id.menu_toollist_settings)?.let {
            // The view beacon is logged whenever the menu is built, even while the item is
            // disabled.
            screenLogger.value.logView(this.getScreen().beaconLogs.setting());
            it.isEnabled = menuItemEnabled
        }
    }

    override fun requestLogin() {
        dependencies.loginService().loginFromActivity(this, 11, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        val loginService = dependencies.loginService()

        // Code 11 pairs with requestLogin. Code 2 opens the mail page in the browser only if the
        // user is logged in on return; otherwise nothing happens.
        if (loginService.isLoginRequest(requestCode, 11)) {
            val isLogin = loginService.isLoggedIn()
            onLoginStateChanged(isLogin)
        } else if (loginService.isLoggedIn() && loginService.isLoginRequest(requestCode, 2)) {
            BrowserIntents.create(this, "https://mail.weltalin.co.jp").let { startActivity(it) }
        }
    }

    private fun onLoginStateChanged(isLogin: Boolean) {
        // ログインイベントは次回の onResume で送信する
        if (isLogin) {
            // onActivityResult runs before onResume, so the event is only flagged here; a failed
            // login flags nothing.
            pendingLoginLog = true
        }
    }

    override fun getScreen(): ToolListScreen {
        return screenLogger.value.screen
    }
}
