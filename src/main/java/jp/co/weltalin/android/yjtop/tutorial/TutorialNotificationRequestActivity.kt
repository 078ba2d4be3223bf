/*
 * Asks the user to allow push notifications at the end of the tutorial. Every exit goes through
 * finishTutorial, which clears the preference flag and closes the screen: the later button, back,
 * a permission result, or allow on older systems. On API 33 and above, allow requests the runtime
 * permission and waits for onRequestPermissionsResult. Below that, it opens the system
 * notification settings and finishes at once.
 */
package jp.co.weltalin.android.yjtop.tutorial

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.databinding.ActivityTutorialNotificationRequestBinding
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils
import jp.co.weltalin.android.yjtop.push.NotificationHelper

/**
 * プッシュ通知許可リクエスト画面。
 */
internal class TutorialNotificationRequestActivity : BaseActivity() {

    private lateinit var binding: ActivityTutorialNotificationRequestBinding

    private var tutorialPreferences: TutorialPreferences = DefaultTutorialPreferences()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTutorialNotificationRequestBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupClickListeners()
    }

    /**
     * The request code is not checked, so any permission result ends the tutorial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 許可/拒否どちらでもチュートリアルを終了する
        finishTutorial()
    }

    private fun setupClickListeners() {
        binding.allowButton.setOnClickListener {
            onAllowClicked()
        }

        binding.laterButton.setOnClickListener {
            finishTutorial()
        }

        // Intercepting back makes it clear the flag too, not just close the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishTutorial()
            }
        })
    }

    private fun onAllowClicked() {
        // The runtime notification permission exists only from API 33, so older versions can only
        // be sent to settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.requestNotificationPermission(this, 101)
        } else {
            openNotificationSettings()
            // Finishing right after starting the settings screen means returning from settings
            // does not come back here.
            finishTutorial()
        }
    }

    private fun openNotificationSettings() {
        val intent = NotificationHelper.getNotificationSettingsIntent(this, false)
        startActivity(intent)
    }

    private fun finishTutorial() {
        // Written before finish so the request is recorded as no longer needing to be shown.
        tutorialPreferences.repository().setShouldShowNotificationRequest(false)
        finish()
    }

    companion object IntentFactory {
        fun newIntent(context: Context): Intent {
            return Intent(context, TutorialNotificationRequestActivity::class.java)
        }
    }
}
