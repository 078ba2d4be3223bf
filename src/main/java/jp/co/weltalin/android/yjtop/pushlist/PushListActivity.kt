/*
 * Hosts the push list screen, made of a toolbar, a tab bar and a list fragment looked up by its
 * tag. The presenter supplies the service logger, the toolbar state, the login gate and the resume
 * action. The lazily built logger records view and click events for the menu items. When the login
 * gate requires it, onResume shows the login screen and stops there; otherwise it runs the resume
 * action, restyles the toolbar and resumes logging.
 */
package jp.co.weltalin.android.yjtop.pushlist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.setting.SettingActivity
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.pushlist.PushListScreen

class PushListActivity : BaseActivity(), TabbarFragment.TabListener, ScreenProvider<PushListScreen> {

    lateinit var toolbar: Toolbar
    lateinit var tabbar: View

    override fun getScreen(): PushListScreen = serviceLogger.screen

    private var menu: Menu? = null

    /**
     * This is lazy because the presenter is declared below and is initialized after this line, so
     * it must exist before the logger is first built; getScreen also reads through this logger.
     */
    internal val serviceLogger: ServiceLogger2<PushListScreen> by lazy { presenter.createServiceLogger() }

    var presenter: PushListActivityPresenter = DefaultPushListActivityPresenter()
        private set

    private fun styleToolbar() {
        toolbar.setBackgroundResource(R.drawable.common_shape_toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.common_toolbar_title_text))
    }

    /**
     * When the presenter's state does not apply, the toolbar falls back to the default style and
     * the up arrow is hidden.
     */
    private fun updateToolbarState() {
        val toolbarState = presenter.toolbarState()
        if (toolbarState.shouldApply()) {
            toolbarState.applyTo(toolbar).applyTo(tabbar)
        } else {
            styleToolbar()
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }

    override fun onTabSelected() {
        // Clears any offset on the tab bar so it sits in place again before the list scrolls to
        // the top.
        tabbar.translationY = 0f
        findPushListFragment()?.scrollToTop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 55001) {
            findPushListFragment()?.onRefresh()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_push_list)
        toolbar = findViewById(R.id.toolbar)
        tabbar = findViewById(R.id.tab_bar)
        serviceLogger.bind(this)
        // On recreation the fragment manager restores both fragments itself, so adding them again
        // here would create duplicates.
        if (savedInstanceState == null) {
            val fm = supportFragmentManager
            fm.beginTransaction().add(R.id.container, PushListFragment(), "PushListFragment").commit()
            fm.beginTransaction().replace(R.id.tab_bar, TabbarFragment()).commit()
        }

        setupToolbar(toolbar, false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_push_list, menu)
        // Kept so that onResume can log menu views again; it stays null until the menu is first
        // created.
        this.menu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        overridePendingTransition(0, 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_refresh -> reloadFragment()
            R.id.menu_setting -> openSettings()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        serviceLogger.pause()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val menuRefresh = menu.findItem(R.id.menu_refresh)
        val fragment = findPushListFragment()
        // Refresh is enabled only when the fragment shows no error and has no next page, and it is
        // changed only while the fragment has a view; otherwise the item keeps its last state.
        if (menuRefresh != null && fragment != null && fragment.view != null) {
            setMenuItemEnabled(menuRefresh, !fragment.isErrorShown() && !fragment.hasNextPage())
        }

        updateMenuItems(menu)

        updateToolbarState()

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The tag must match the one used in onCreate; the safe cast yields null when no such fragment
     * is present.
     */
    private fun findPushListFragment() = supportFragmentManager.findFragmentByTag("PushListFragment") as? PushListFragment

    private fun reloadFragment() {
        val fragment = findPushListFragment() ?: return

        fragment.onRefresh()

        val adapter = fragment.getRecyclerView().adapter
        // Items are reset only when the adapter is a PushListAdapter; any other adapter is left as
        // it is.
        if (adapter is PushListAdapter) adapter.resetItems()

        serviceLogger.logClick(getScreen().clickLinks().refresh())
    }

    private fun openSettings() {
        startActivity(SettingActivity.createIntent(this, 3))
        serviceLogger.logClick(getScreen().clickLinks().setting())
    }

    private fun updateMenuItems(menu: Menu) {
        menu.findItem(R.id.menu_refresh)?.run {
            // Refresh is logged as viewed only while it is enabled and the fragment exists,
            // whereas the settings item is logged whenever it is present.
            if (findPushListFragment() != null && isEnabled) {
                serviceLogger.logView(getScreen().viewLinks().refresh())
            }
        }
        menu.findItem(R.id.menu_setting)?.run {
            serviceLogger.logView(getScreen().viewLinks().setting())
        }
    }

    private fun setMenuItemEnabled(menuItem: MenuItem, isEnabled: Boolean) {
        // Without an icon the item is left untouched, including its enabled flag; an alpha of 127
        // gives about half opacity.
        val icon = menuItem.icon ?: return
        icon.alpha = if (isEnabled) 255 else 127
        menuItem.isEnabled = isEnabled
        menuItem.icon = icon
    }

    override fun onResume() {
        super.onResume()
        val loginState = presenter.loginState()

        // Returning here skips the resume action, the toolbar update, the logger resume and the
        // user action log until a later resume.
        if (loginState.shouldShow()) {
            loginState.show(this)
            return
        }

        presenter.resumeAction().execute()

        updateToolbarState()
        serviceLogger.resume()

        menu?.also { updateMenuItems(it) }

        // Each resume that passes the login check sends one user action log with the screen name
        // "notice".
        val registry = DomainRegistry.ensureInstance()
        registry.getUserActionLogger().send(UserActionLogBuilder(registry).setScreenName("notice").build())
    }

    companion object {
        @JvmStatic
        fun createIntent(activity: Activity): Intent {
            return Intent(activity, PushListActivity::class.java)
        }
    }
}
