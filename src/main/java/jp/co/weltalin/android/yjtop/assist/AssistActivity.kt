package jp.co.weltalin.android.yjtop.assist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.databinding.AssistBinding
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment

class AssistActivity : BaseActivity(), ScreenProvider<AssistLogScreen>, TabbarFragment.TabListener {

    /** The fragment that shows the assist screen; a second tap on the assist tab scrolls it to the top. */
    interface AssistFragmentHost {
        fun scrollToTop()
    }

    companion object {
        @JvmStatic
        fun createIntent(activity: Activity, target: String?, content: String?): Intent {
            // These extra keys must match the ones handleIntent reads; either value may be null.
            return Intent(activity, AssistActivity::class.java).apply {
                putExtra("target", target)
                putExtra("content", content)
            }
        }
    }

    private val assistModule = DefaultAssistModule()
    private val viewModel by lazy { assistModule.getAssistViewModel(this, this) }

    val assistLogger: AssistLogger
        get() = assistModule.assistLogger

    private lateinit var binding: AssistBinding

    /** A quick info panel named by the intent ("content") is scrolled into view once the list shows. */
    private fun handleIntent(intent: Intent) {
        val content = intent.getStringExtra("content")
        viewModel.scrollTo(QuickInfoScrollModule.fromValue(content))
    }

    override fun getScreen(): AssistLogScreen = assistModule.assistLogScreen

    override fun onTabSelected() {
        (supportFragmentManager.findFragmentById(R.id.back_fragment_container) as? AssistFragmentHost)?.scrollToTop()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 12 is the sign-in request of the profile row; the tab loads again once the sign-in completes.
        if (requestCode == 12 && assistModule.loginService.handleActivityResult(requestCode, 12)) {
            viewModel.refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AssistBinding.inflate(layoutInflater).also { setContentView(it.root) }

        // On recreation the fragment manager restores the fragments itself, so adding them again
        // would duplicate them. Only the first launch dispatches the starting intent; later intents
        // come through onNewIntent.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.back_fragment_container, AssistFragment())
                .replace(R.id.tabbar, assistModule.getTabbarFragment())
                .commit()
            handleIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        val settings = assistModule.kisekaeSettings
        if (settings.shouldApply()) {
            settings.applyTo(binding.tabbar)
        }
    }
}
