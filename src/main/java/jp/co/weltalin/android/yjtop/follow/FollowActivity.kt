/*
 * Hosts the follow screen. The activity builds its view model lazily through a factory and
 * attaches it in onCreate. It adds a FollowContentFragment on first creation. It forwards tab
 * selection, resume, pause and activity results to the view model, and it exposes the view model's
 * screen logger for screen logging. It closes without a transition animation.
 */
package jp.co.weltalin.android.yjtop.follow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.databinding.ActivityFollowBinding
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreenLogger
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

class FollowActivity : BaseActivity(), ScreenProvider<FollowScreenLogger>, TabbarFragment.TabListener {
    /**
     * Built on first access, which is the attach call in onCreate unless getScreen runs earlier.
     */
    private val viewModel by lazy { viewModelFactory.create(this) }

    private var viewModelFactory: FollowViewModelFactory = FollowViewModelFactory()

    private lateinit var binding: ActivityFollowBinding

    override fun finish() {
        super.finish()
        // Close without a transition animation
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            overridePendingTransition(0, 0)
        }
    }

    override fun onTabSelected() {
        viewModel.onTabSelected()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Login request codes used by FollowContentFragment
        viewModel.onActivityResult(requestCode, 1, 2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFollowBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel.attach(this)

        // On recreation the fragment manager restores the content fragment itself, so adding it
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.follow, FollowContentFragment())
                .commit()
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the view model's onStart and onStop calls bracket each period
        // the activity is in the foreground, repeating on every return.
        viewModel.onStop()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onStart()
    }

    /**
     * Reading this touches the lazy view model, so it creates it if it does not exist yet.
     */
    override fun getScreen(): FollowScreenLogger = viewModel.screenLogger

    companion object {
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, FollowActivity::class.java)
    }
}
