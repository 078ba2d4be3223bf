package jp.co.weltalin.android.yjtop.assist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.lifecycleScope
import assistnav.AssistNavigationController
import assistnav.AssistNavigationDelegate
import databinding.AssistBinding
import jp.co.weltalin.android.yjtop.assist.compose.AssistScreen
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.common.ui.compose.AppSurface
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment
import kotlinx.coroutines.launch
import pvlog.ScreenProvider
import router.AssistRouter

class AssistActivity : BaseActivity(), ScreenProvider<AssistLogScreen>, TabbarFragment.TabListener {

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

    private val assistModule: ExtraContentsContract = DefaultAssistModule()
    private val viewModel by lazy { assistModule.createViewModel(this, this) }
    private val delegate: AssistNavigationController by lazy { AssistNavigationDelegate(this) }

    private lateinit var router: AssistRouter
    private lateinit var binding: AssistBinding

    private fun handleIntent(intent: Intent) {
        val target = intent.getStringExtra("target")
        val content = intent.getStringExtra("content")
        viewModel.dispatch(AssistItem2.of(target, content))
    }

    override fun getLogScreen(): AssistLogScreen {
        val screen = assistModule.pvTracker().currentScreen()
        // Falls back to the module's default screen when the tracker's current screen is not an
        // AssistLogScreen.
        return (screen as? AssistLogScreen) ?: assistModule.defaultLogScreen()
    }

    override fun scrollToTop() {
        // Dispatching in lifecycleScope ties the work to this activity and cancels it when the
        // activity is destroyed.
        lifecycleScope.launch {
            viewModel.dispatch(AssistItem2.ScrollToTop)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 12 is the request code the result handler checks for; router.reload runs only when the
        // code is 12 and the handler reports completion.
        assistModule.resultHandler().onActivityResult(requestCode, 12)

        if (requestCode == 12 && assistModule.resultHandler().isCompleted()) {
            router.reload()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The router is assigned first because onActivityResult uses it, and a lateinit read
        // before this point throws.
        router = assistModule.createRouter(this)
        val logger = assistModule.pvTracker().apply {
            attach(this@AssistActivity)
        }
        binding = AssistBinding.inflate(layoutInflater).also { setContentView(it.root) }

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would duplicate it. Only the first launch dispatches the starting intent; later intents
        // come through onNewIntent.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .b(R.id.back_fragment_container, assistModule.createFragment())
                .i()
            handleIntent(intent)
        }

        binding.composeView.setContent {
            AppSurface {
                CompositionLocalProvider(LocalAssistPvTracker provides logger) {
                    AssistScreen(delegate, viewModel)
                }
            }

            val lifecycleOwner = androidx.compose.ui.platform.LocalLifecycleOwner.current
            // Keyed on the lifecycle owner so the observer moves when the owner changes. Removal
            // only works if lifecycleObserver() returns the same instance each time.
            DisposableEffect(lifecycleOwner) {
                lifecycleOwner.lifecycle.addObserver(logger.lifecycleObserver())
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(logger.lifecycleObserver())
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        val navigator = assistModule.navigator()
        // Returning here skips theming, page-view logging and viewModel.onResume for this resume.
        if (navigator.needsRedirect()) {
            navigator.redirect(this)
            return
        }

        val settings = assistModule.kisekaeSettings()
        if (settings.isEnabled()) {
            settings.applyTo(binding.tabbar)
        }

        assistModule.pvTracker().refresh()
        val commonParam = assistModule.logParamBuilder().page("assist").build()
        assistModule.pvLogger().setParams(commonParam)

        viewModel.onResume()
    }
}
