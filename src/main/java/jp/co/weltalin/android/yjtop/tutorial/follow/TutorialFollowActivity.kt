/*
 * Shows the follow tutorial and ends it when the user taps done or presses back. A service logger,
 * built lazily from presenterFactory, is bound to this activity in onCreate and paused and resumed
 * with it. It also supplies the screen whose link definitions tag each click and page view. Both
 * exits go through finishFlow, which sets the show-follow-tutorial preference to false before the
 * activity closes.
 */
package jp.co.weltalin.android.yjtop.tutorial.follow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.databinding.TutorialFollowBinding
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.screen.tutorial.FollowScreen

class TutorialFollowActivity : BaseActivity(), ScreenProvider<FollowScreen> {

    private var presenterFactory: FollowPresenter = FollowPresenterImpl()

    /**
     * Built on first access of value; the back callback, the lifecycle methods and getScreen all
     * share this one instance.
     */
    private val presenterLazy = lazy { createPresenter(this) }
    private lateinit var binding: TutorialFollowBinding
    /**
     * Enabled from construction, so once registered it replaces the default back behaviour. A back
     * press logs the back click and then finishes the flow.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            presenterLazy.value.logClick(getScreen().clickLinks().back())
            onBackButtonClick()
        }
    }

    override fun getScreen(): FollowScreen = presenterLazy.value.screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TutorialFollowBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Binding happens here, before onResume uses the presenter to log the page view.
        presenterLazy.value.bind(this)
        binding.doneButton.setOnClickListener { onDoneButtonClicked() }
        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    override fun onPause() {
        super.onPause()
        presenterLazy.value.pause()
    }

    override fun onResume() {
        super.onResume()
        presenterLazy.value.resume()
        // Logged on every resume, so returning from another screen logs another page view.
        presenterLazy.value.logView(getScreen().viewLinks().page())
    }

    private fun onDoneButtonClicked() {
        presenterLazy.value.logClick(getScreen().clickLinks().done())
        finishFlow()
    }

    private fun onBackButtonClick() {
        finishFlow()
    }

    private fun finishFlow() {
        presenterFactory.tutorialPreferences().setShowFollowTutorial(false)
        finish()
    }


    /**
     * Reads presenterFactory from the passed activity, so the logger comes from whatever factory
     * that field holds when the lazy value is first read.
     */
    private fun createPresenter(activity: TutorialFollowActivity) = activity.presenterFactory.createServiceLogger()

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, TutorialFollowActivity::class.java)
        }
    }


}
