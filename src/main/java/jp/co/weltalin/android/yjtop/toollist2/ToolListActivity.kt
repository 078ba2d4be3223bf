/*
 * Shows the tool list: a list fragment and a tab bar fragment are added once, and a toolbar menu's
 * edit action opens ToolEditActivity without a transition animation. The edit item's enabled state
 * is kept in a field, so a value set before the menu exists is applied when onCreateOptionsMenu
 * runs. A login started by requestLogin returns through onActivityResult, which only sets a
 * pending flag; the login event log is then sent on the next onResume. Each resume may first
 * redirect through the tab bar; otherwise it reapplies the theme, resumes the SmartSensor and
 * sends a screen log.
 */
package jp.co.weltalin.android.yjtop.toollist2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.common.FragmentManagerHelper
import jp.co.weltalin.android.yjtop.databinding.ToolListBinding
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionEventBuilder
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.kisekae.KisekaeThemeDresser
import jp.co.weltalin.android.yjtop.smartsensor.contract.ScreenProvider
import jp.co.weltalin.android.yjtop.smartsensor.core.SmartSensor
import jp.co.weltalin.android.yjtop.smartsensor.screen.toollist2.ToolListScreen
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment
import jp.co.weltalin.android.yjtop.tabbar.TabbarRedirector
import jp.co.weltalin.android.yjtop.toollist2.fragment.ToolListFragment
import kotlin.jvm.JvmStatic

class ToolListActivity : BaseActivity(), ToolListListener, ScreenProvider<ToolListScreen>, TabbarFragment.TabbarListener {

    private lateinit var binding: ToolListBinding
    /**
     * Null until onCreateOptionsMenu runs; setEditEnabled and updateEditMenuItem both check it
     * before touching the item.
     */
    private var menu: Menu? = null
    /**
     * Desired enabled state of the edit item, kept so it can be applied whenever the menu is
     * created or recreated.
     */
    private var menuItemEnabled: Boolean = false
    /**
     * Set by a successful login returning with request code 11, cleared once the login log is sent
     * in onResume.
     */
    private var logEventPending: Boolean = false

    private val tabbarView: FrameLayout get() = binding.tabbar
    private val toolbar: Toolbar get() = binding.homeHeaderSearchRoot

    var toolStore: ToolListStore = ToolListStoreImpl()
        private set

    private val smartSensor: SmartSensor<ToolListScreen> by lazy { toolStore.createSmartSensor() }

    override val screen: ToolListScreen get() = smartSensor.screen

    // Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val authManager = toolStore.authManager
        // Code 11 is the one requestLogin passes to login; it is tested first, so the second
        // branch only sees other codes.
        if (authManager.matches(requestCode, 11)) {
            markLogEventPending(authManager.isLoggedIn, requestCode)
        } else if (authManager.isLoggedIn && authManager.matches(requestCode, 2)) {
            // For request code 2, the browser opens only if the user is logged in on return.
            startActivity(BrowserIntents.createIntent(this, "https://mail.example"))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Suppresses the exit animation after super has handled the press.
        overridePendingTransition(0, 0)
    }

    // Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ToolListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        smartSensor.attach(this)

        FragmentManagerHelper.setUp(supportFragmentManager)
        // Fragments are added only on a fresh start; after recreation they are restored.
        // commitAllowingStateLoss lets the commit proceed even if state was already saved.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.tab_list_content, ToolListFragment())
                    .add(R.id.tab_list_tabbar, TabbarFragment())
                    .commitAllowingStateLoss()
        }

        setupToolbar(toolbar, false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_tool_list, menu)
        this@ToolListActivity.menu = menu

        // Applies the enabled state stored earlier by setEditEnabled, which may have run before
        // the menu existed.
        updateEditMenuItem()

        applyKisekaeTheme()

        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        overridePendingTransition(0, 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.menu_edit -> {
                // Switches the sensor to the beacon sender before leaving; updateEditMenuItem sets
                // the screen sender again when the menu is created.
                smartSensor.setLogSender(screen.beaconLogSender.build())
                startToolEdit()
            }
        }

        // Super's result is returned even for the edit item, so it is not reported as consumed
        // here.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        smartSensor.pause()
    }

    override fun onResume() {
        super.onResume()

        // 画面ログ送信
        val domainRegistry: DomainRegistry = DomainRegistry.ensureInstance()
        val tabbarStateHolder = domainRegistry.tabbarStateHolder
        val tabbarRedirector = TabbarRedirector(tabbarStateHolder)
        // On redirect the rest is skipped: no theme, the sensor stays paused, no screen log is
        // sent, and a pending login log waits for a later resume.
        if (tabbarRedirector.shouldRedirect()) {
            tabbarRedirector.redirect(this)
            return
        }

        applyKisekaeTheme()

        smartSensor.resume()
        val userActionLogger: UserActionLogger = toolStore.userActionLogger
        val builder = UserActionEventBuilder(DomainRegistry.ensureInstance())
        builder.setSpaceName("tool")
        val params = builder.build()
        userActionLogger.sendScreenLog(params, screen.spaceId())

        // Example: requestLogin, login returns with code 11 while logged in, the flag becomes
        // true, and this resume sends the login log once and clears it.
        if (logEventPending) {
            SmartSensor.sendLog(ToolListScreen.EventLogs.buildLoginLog())
            logEventPending = false
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // The theme is reapplied only when focus is gained, not when it is lost.
        if (hasFocus) {
            applyKisekaeTheme()
        }
    }

    // ToolListListener
    override fun requestLogin() {
        toolStore.authManager.login(this, 11, null)
    }

    override fun setEditEnabled(enabled: Boolean) {
        menuItemEnabled = enabled
        // Before the menu exists only the field changes; onCreateOptionsMenu applies it later
        // through updateEditMenuItem.
        if (menu != null) {
            val editItem = menu!!.findItem(R.id.menu_edit);
            editItem?.also {
                it.isEnabled = enabled
            }
        }
    }

    // TabbarListener
    // スクロール
    override fun scrollToTop() {
        // The tab bar's vertical offset is reset so it is fully shown again before the list
        // scrolls.
        tabbarView.translationY = 0f
        val fragment = supportFragmentManager.findFragmentById(R.id.tab_list_content)
        // No fragment, no view yet or no recycler_view all leave this null, and then nothing
        // scrolls.
        val recyclerView = fragment?.view?.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.smoothScrollToPosition(0)
    }

    private fun startToolEdit() {
        startActivity(ToolEditActivity.createIntent(this, ToolEditActivity.From.TOOL_LIST))
        overridePendingTransition(0, 0)
    }

    /**
     * With a theme enabled both toolbar and tab bar are dressed; otherwise only the toolbar gets
     * the default style and the tab bar is left as it is.
     */
    private fun applyKisekaeTheme() {
        val kisekaeThemeDresser = KisekaeThemeDresser.instance()
        if (kisekaeThemeDresser.isThemeEnabled) {
            kisekaeThemeDresser.dressToolbar(toolbar)
            kisekaeThemeDresser.dressTabbar(tabbarView)
        } else {
            applyToolbar(toolbar)
            applyToolbarStyle(toolbar)
        }
    }

    private fun updateEditMenuItem() {
        if (menu != null) {
            val editItem = menu!!.findItem(R.id.menu_edit);

            editItem?.also {
                // Runs only when the edit item exists; it also puts the sensor back on the screen
                // log sender.
                smartSensor.setLogSender(screen.screenLogSender.build())
                it.isEnabled = menuItemEnabled
            }
        }
    }

    private fun markLogEventPending(loggedIn: Boolean, requestCode: Int) {
        // Only a logged-in result sets the flag; a cancelled or failed login leaves any earlier
        // value unchanged.
        if (loggedIn) {
            logEventPending = true
        }
    }

    companion object {

        @JvmStatic
        fun createIntent(activity: Activity): Intent {
            return Intent(activity, ToolListActivity::class.java)
        }
    }
}
