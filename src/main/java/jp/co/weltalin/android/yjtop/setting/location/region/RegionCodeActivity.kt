/*
 * Hosts RegionCodeFragment under a toolbar and gives the fragment the launching intent's extras as
 * its arguments. The fragment reaches back through TitleHost to set the toolbar title or finish
 * the activity. Logging goes through RegionCodeActivityModule: the service logger is bound in
 * onCreate, then paused and resumed with the activity.
 */
package jp.co.weltalin.android.yjtop.setting.location.region

import android.content.Context
import android.content.Intent
import android.os.Bundle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location.LocationSettingScreen
import jp.co.weltalin.android.yjtop.databinding.RegionCodeBinding
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

class RegionCodeActivity : BaseActivity(), ScreenProvider<LocationSettingScreen>, RegionCodeFragment.TitleHost {

    private var loggerHost: RegionCodeActivityModule = DefaultRegionCodeActivityModule()

    private lateinit var binding: RegionCodeBinding

    companion object {
        /**
         * The application context is used for the intent, and the three boolean extras always
         * start out false.
         */
        fun createIntent(context: Context, from: String): Intent {
            val intent = Intent(context.applicationContext, RegionCodeActivity::class.java)
            intent.putExtra("extra_from", from)
            intent.putExtra("extra_enable_saving", false)
            intent.putExtra("extra_launch_weather", false)
            intent.putExtra("extra_allow_login_only", false)
            return intent
        }
    }

    override fun setTitle(title: String) {
        // binding is set in onCreate, so this works only once the activity has been created.
        binding.toolbar.title = title
    }

    override fun close() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RegionCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(binding.toolbar, true)

        loggerHost.serviceLogger().bind(this)

        // On recreation the fragment manager restores the fragment itself, so adding one here
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = RegionCodeFragment.newInstance(arguments = intent.extras)
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_content, fragment)
                    .commit()
        }
    }

    override fun onPause() {
        super.onPause()

        loggerHost.serviceLogger().pause()
    }

    override fun onResume() {
        super.onResume()

        loggerHost.serviceLogger().resume()
        // A screen-name event is sent on every resume, including returns from other screens.
        loggerHost.userActionLogger().send(loggerHost.domainLogger().setScreenName("top").build())
    }

    override fun getScreen(): LocationSettingScreen {
        return loggerHost.serviceLogger().screen
    }
}
