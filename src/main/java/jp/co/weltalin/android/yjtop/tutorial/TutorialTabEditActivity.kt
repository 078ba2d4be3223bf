/*
 * Tutorial screen that offers to open tab editing or skip it. A service logger from
 * tutorialSettings is bound in onCreate and resumed and paused with the activity. It logs a page
 * view on each resume and a click for each of the three exits: tab edit, skip and back. Every exit
 * then calls finishTutorial, which clears the tab-edit tutorial flag and closes the activity.
 */
package jp.co.weltalin.android.yjtop.tutorial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.databinding.ActivityTutorialTabEditBinding
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.tutorial.TutorialTabEditScreen
import jp.co.weltalin.android.yjtop.tabedit.TabEditActivity
import kotlin.jvm.JvmStatic

/**
 * タブ設定変更画面。
 */
internal class TutorialTabEditActivity : BaseActivity(), ScreenProvider<TutorialTabEditScreen> {

    private lateinit var binding: ActivityTutorialTabEditBinding

    private var tutorialSettings: TutorialSettings = DefaultTutorialSettings()

    /**
     * Created on first use, which is the bind call in onCreate, after tutorialSettings is set.
     */
    private val presenter: ServiceLogger2<TutorialTabEditScreen> by lazy {
        tutorialSettings.serviceLogger()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTutorialTabEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        presenter.bind(this)
        setupClickListeners()
    }

    override fun onResume() {
        super.onResume()

        // Resumed before logView, and the view is logged on every resume, including returns from
        // the background.
        presenter.resume()
        // 表示スクリーンログ
        presenter.logView(getScreen().viewLinks().page())
    }

    override fun onPause() {
        super.onPause()

        presenter.pause()
    }

    override fun getScreen(): TutorialTabEditScreen {
        return presenter.screen
    }

    private fun setupClickListeners() {
        // タブ設定画面へボタン
        binding.tabEditButton.setOnClickListener {
            onEditTabsClicked()
        }

        // スキップボタン
        binding.skipButton.setOnClickListener {
            onSkipClicked()
        }

        // 戻るボタン
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The click is logged before finishing so the back exit is recorded like the
                // buttons.
                presenter.logClick(getScreen().clickLinks().back())
                finishTutorial()
            }
        })
    }

    private fun onEditTabsClicked() {
        presenter.logClick(getScreen().clickLinks().tabEdit())

        // タブ編集画面へ遷移
        startActivity(TabEditActivity.createIntent(this, TabEditActivity.From.TUTORIAL))
        // Finishing after starting the tab editor removes this screen, so backing out of the
        // editor does not return here.
        finishTutorial()
    }

    private fun onSkipClicked() {
        presenter.logClick(getScreen().clickLinks().skip())
        finishTutorial()
    }

    private fun finishTutorial() {
        tutorialSettings.repository().setShouldShowTabEditTutorial(false)
        finish()
    }

    companion object IntentFactory {
        /**
         * Lets Java callers write TutorialTabEditActivity.newIntent without going through the
         * companion.
         */
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, TutorialTabEditActivity::class.java)
        }
    }
}
