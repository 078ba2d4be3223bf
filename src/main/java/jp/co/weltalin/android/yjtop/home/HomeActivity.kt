package jp.co.weltalin.android.yjtop.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.common.ui.FirstLayerFragment
import jp.co.weltalin.android.yjtop.splash.DefaultSplashModule
import jp.co.weltalin.android.yjtop.splash.SplashActivity

/**
 * The home screen: the first layer of the app, its bottom tab bar (home, trend, follow, assist)
 * over the content of the current tab.
 */
class HomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Until the splash's start-up check has run and the terms are agreed, the splash comes first;
        // it opens Home again when it is done.
        if (DefaultSplashModule().getStartupState(this).isLoginRequired()) {
            startActivity(SplashActivity.createLaunchIntent(this, 0))
            finish()
            return
        }
        setContentView(R.layout.activity_home)
        // After recreation the fragment manager restores the first layer itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.home_first_layer, FirstLayerFragment())
                .commit()
        }
    }

    companion object {
        /** Home opens with nothing particular to show. */
        const val LAUNCH_OPTION_NONE = 0
        const val EXTRA_LAUNCH_OPTION = "launch_option"

        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, launchOption: Int = LAUNCH_OPTION_NONE): Intent =
            Intent(context, HomeActivity::class.java).putExtra(EXTRA_LAUNCH_OPTION, launchOption)

        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(createIntent(activity))
        }

        /** Goes back to the home screen already in the task, closing the screens above it. */
        @JvmStatic
        fun startClearTop(activity: Activity) {
            activity.startActivity(
                createIntent(activity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }
}
