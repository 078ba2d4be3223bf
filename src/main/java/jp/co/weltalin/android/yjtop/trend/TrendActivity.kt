/*
 * Hosts the trend fragment in the content view and ties a factory-made service logger to its own
 * lifecycle: the logger is bound in onCreate, paused in onPause and resumed in onResume, where a
 * page view is also sent. A tab selection asks the factory's view model to scroll to the top.
 */
package jp.co.weltalin.android.yjtop.trend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.screen.trend.TrendActivityScreen

class TrendActivity : BaseActivity(), ScreenProvider<TrendActivityScreen>, TabbarFragment.TabListener, ServiceLoggerOwner {
    /**
     * The lazy fields below read this factory on first use, so replacing it affects only fields
     * not yet read.
     */
    private var factory: TrendModule = TrendFactory()
    private val viewModel by lazy { factory.createViewModel(this) }
    private val activityServiceLogger by lazy { factory.createScreen() }

    override fun getServiceLogger() = activityServiceLogger

    /**
     * Built anew on every read, so each resume sends a freshly built map tagged with page trend.
     */
    val trackingParams: Map<String, Any>
        get() = factory.logBuilder
            .page("trend")
            .build()

    override fun onTabSelected() {
        viewModel.scrollToTop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getServiceLogger().bind(this)

        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // replacing it again would drop the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, factory.createFragment())
                    .commit()
        }
    }

    override fun onPause() {
        super.onPause()
        getServiceLogger().pause()
    }

    override fun onResume() {
        super.onResume()
        getServiceLogger().resume()
        factory.tracker.sendPageView(trackingParams)
    }

    override fun getScreen(): TrendActivityScreen {
        return getServiceLogger().screen
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, TrendActivity::class.java)
    }
}
