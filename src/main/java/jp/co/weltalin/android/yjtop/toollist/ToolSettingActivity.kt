/*
 * Shows tool settings. It picks the settings fragment when the user is logged in and
 * ToolSettingNoLoginFragment otherwise, and swaps in the settings fragment when that fragment
 * reports a login through onLoggedIn. The caller's From value travels as an intent extra and
 * decides whether finish suppresses the exit animation. Screen logging follows the activity: the
 * logger is bound in onCreate and resumed and paused with it, a cancel view is logged on each
 * resume, and a cancel click is logged on back. The kisekae theme is applied to the header when
 * the window gains focus.
 */
package jp.co.weltalin.android.yjtop.toollist

import jp.co.weltalin.android.yjtop.toollist.fragment.DefaultToolSettingDependencies
import jp.co.weltalin.android.yjtop.toollist.fragment.ToolSettingDependencies
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.servicelogger.screen.toollist.ToolSettingScreen
import jp.co.weltalin.android.yjtop.toollist.fragment.ToolSettingNoLoginFragment
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.databinding.ActivityToolSettingBinding

class ToolSettingActivity : BaseActivity(), ToolSettingNoLoginFragment.ToolSettingListener, ScreenProvider<ToolSettingScreen>  {

    companion object ToolSettingFactory {
        fun createIntent(activity: Activity, from: From): Intent {
            return Intent(activity, ToolSettingActivity::class.java)
                .also {
                    // From is an enum, so it goes in as a Serializable extra and is read back in
                    // onCreate.
                    it.putExtra("from", from)
                }
        }
    }

    /**
     * Null if the activity was started without the extra or with a value of another type; finish
     * then keeps the default animation.
     */
    private var from: From? = null
    private var dependencies: ToolSettingDependencies = DefaultToolSettingDependencies()

    private val screenLogger: Lazy<ServiceLogger2<ToolSettingScreen>> = lazy {
        dependencies.serviceLogger()
    }

    override fun getScreen(): ToolSettingScreen {
        return getScreenLogger().screen
    }

    private fun getScreenLogger(): ServiceLogger2<ToolSettingScreen> {
        return screenLogger.value
    }

    enum class From {
        LIFETOOL,
        TOOL_LIST
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        from = intent.getSerializableExtra("from") as? From

        ActivityToolSettingBinding.inflate(layoutInflater).apply {
            setContentView(root)
            // Only on first creation. After recreation the fragment manager restores whichever
            // fragment was shown, even if the login state has changed since.
            if (savedInstanceState == null) {
                val f: Fragment = if (dependencies.loginService().isLoggedIn) {
                    dependencies.toolSettingFragment()
                } else {
                    dependencies.noLoginFragment()
                }
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.toolSettingContainer, f)
                    .commit()
            }
            setupToolbar(toolbar, true)
        }

        getScreenLogger().bind(this)

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The cancel click is logged before the callback disables itself and hands the
                    // press to the default back handling, which does not call it again.
                    ServiceLogger2.logClick(getScreen().viewLogs.viewCancel()) // 戻るボタン
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        )
    }

    override fun finish() {
        super.finish()
        // Only TOOL_LIST closes without animation, which matches ToolListActivity opening this
        // screen with none. LIFETOOL and a missing value keep the default transition.
        if (from == From.TOOL_LIST) {
            overridePendingTransition(0, 0)
        }
    }

    override fun onLoggedIn() {
        // replace removes the no-login fragment from the same container, so only the settings
        // fragment remains.
        supportFragmentManager.beginTransaction()
            .replace(R.id.toolSettingContainer, dependencies.toolSettingFragment())
            .commit()
    }

    override fun onResume() {
        super.onResume()

        getScreenLogger().resume()
        ServiceLogger2.logView(this.getScreen().beaconLogs.sendCancel())

        dependencies.eventLogSink().send(
                UserActionLogBuilder(DomainRegistry.ensureInstance())
                        .setScreenName("tool")
                        .build()
        )
    }

    override fun onPause() {
        super.onPause()
        getScreenLogger().pause()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Unlike ToolListActivity, the theme is applied only on focus, not in onResume, and the
        // settings come from dependencies rather than a static instance.
        if (hasFocus) {
            setupHeaderSearch()
        }
    }

    private fun setupHeaderSearch() {
        val kisekaeSettings = dependencies.kisekaeSettings()
        if (kisekaeSettings.isApplied()) {
            kisekaeSettings.applyTo(findViewById(R.id.toolSettingHeaderSearch))
        }
    }
}
