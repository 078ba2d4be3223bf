/*
 * Hosts the location permission tutorial and receives the results its fragments report. A fresh
 * start shows the foreground fragment. If the request becomes available, the activity finishes on
 * API 29 or lower and shows the background fragment on later versions. A denial or cancel
 * refreshes the cached notification state, may start the notification request activity, and
 * finishes. The presenter and the fragments all take their loggers and preferences from the
 * navigator.
 */
package jp.co.weltalin.android.yjtop.tutorial.location

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.databinding.TutorialLocationRequestBinding
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.screen.tutorial.LocationRequestScreen
import jp.co.weltalin.android.yjtop.push.NotificationHelper
import jp.co.weltalin.android.yjtop.tutorial.TutorialNotificationRequestActivity

class TutorialLocationRequestActivity : BaseActivity(),
        ScreenProvider<LocationRequestScreen>,
        LocationRequestResultListener,
        LocationRequestFinishListener,
        NotificationRequestListener {

    /**
     * Starts false and changes only in updateNotificationState, so callers must refresh it before
     * reading it.
     */
    private var notificationEnabled = false
    private var navigator: LocationRequestNavigator = LocationRequestNavigatorImpl()

    private val presenterLazy = lazy { createPresenter(this) }
    private lateinit var binding: TutorialLocationRequestBinding
    override fun getScreen(): LocationRequestScreen = presenterLazy.value.screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TutorialLocationRequestBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Skipped when restoring from saved state, so a second foreground fragment is not shown on
        // top of a restored one.
        if (savedInstanceState == null) {
            val fragment = TutorialLocationRequestForegroundFragment.createInstance()
            navigator.showFragment(this, fragment)
        }

        presenterLazy.value.bind(this)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // What back does depends on which fragment is showing at the moment of the press.
                val fragment = navigator.getCurrentFragment(this@TutorialLocationRequestActivity)

                // 戻るボタン処理無効化
                if (fragment is TutorialLocationRequestForegroundFragment) return

                // 戻るボタン処理無効化
                isEnabled = false
                // The callback disables itself first, so this dispatch reaches the next handler or
                // the default behaviour instead of re-entering here. Later presses also bypass
                // this callback.
                onBackPressedDispatcher.onBackPressed()

                // 戻るボタンで遷移した場合は拒否扱いにする
                if (fragment is RequestCancelable) {
                    // For the background fragment, onCancel only logs a skip click; the listener
                    // methods are not called.
                    fragment.onCancel()
                }
            }
        })
        // Runs on every onCreate, including recreation.
        navigator.screenHistory().setLocationTutorialShown(true)
    }

    override fun onPause() {
        super.onPause()
        presenterLazy.value.pause()
    }

    override fun onResume() {
        super.onResume()
        presenterLazy.value.resume()
    }

    override fun onLocationRequestAvailable() {
        // For example, SDK_INT 29 finishes here with no background step, while 30 continues to the
        // background fragment.
        if (Build.VERSION.SDK_INT <= 29) {
            // OS29 以前の場合スキップ（バックグラウンドアクセス許可をしない）
            finish()
            return
        }

        showBackgroundFragment()
    }

    /**
     * The state is refreshed before launchNotificationRequestIfNeeded reads notificationEnabled.
     */
    override fun onLocationRequestDenied() {
        updateNotificationState()
        launchNotificationRequestIfNeeded()
        finish()
    }

    override fun onLocationRequestCancelled() {
        updateNotificationState()
        launchNotificationRequestIfNeeded()
        finish()
    }

    /**
     * Called by the foreground fragment as soon as allow is tapped.
     */
    override fun onNotificationRequestDone() {
        updateNotificationState()
    }

    fun getNavigator(): LocationRequestNavigator = navigator

    private fun showBackgroundFragment() {
        val fragment = TutorialLocationRequestBackgroundFragment
                .createInstance()
        navigator.showFragment(this, fragment)
    }

    private fun updateNotificationState() {
        notificationEnabled = NotificationHelper.areNotificationsEnabled(this)
    }

    /**
     * Starts the request activity only when notifications are off and the tutorial preference
     * still asks for the request. It runs before finish, so the new activity is started from this
     * one.
     */
    private fun launchNotificationRequestIfNeeded() {
        // 通知許可ポップアップが出ていない場合はポップアップを表示する
        if (!notificationEnabled && navigator.tutorialPreferences().shouldShowNotificationRequest()) {
            val intent = TutorialNotificationRequestActivity.newIntent(this)
            startActivity(intent)
        }
    }

    /**
     * Uses the navigator of the passed activity to build the logger.
     */
    private fun createPresenter(activity: TutorialLocationRequestActivity) = activity.navigator.createServiceLogger()

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, TutorialLocationRequestActivity::class.java)
        }
    }
}
