/*
 * Hosts the assist tab as one ComposeView. onCreateView picks a logger, gets the activity-scoped
 * AssistViewModel through the factory the module creates, and composes AssistScreen with the
 * navigation controller and scrollToTopFlow. The activity calls scrollToTop through
 * AssistFragmentHost, and that call emits into the flow. With no replay, an emit made while
 * nothing collects is dropped.
 */
package jp.co.weltalin.android.yjtop.assist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import jp.co.weltalin.android.yjtop.assist.compose.AssistScreen
import jp.co.weltalin.android.yjtop.assist.navigation.AssistNavigationController
import jp.co.weltalin.android.yjtop.assist.navigation.DefaultAssistNavigationController
import jp.co.weltalin.android.yjtop.common.ui.YjAppTheme
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * アシストタブのフラグメント。本体部分はCompose実装なので処理はほぼない。ViewModelの準備も [AssistFragmentModule.createViewModel] に委譲する
 */
class AssistFragment : Fragment(), AssistActivity.AssistFragmentHost {

    /** スクロールイベント [scrollToTop] に反応するための[Flow] */
    private val scrollToTopFlow = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)

    private var module: AssistFragmentModule = DefaultAssistModule()

    /**
     * Built on first access, during composition, when the fragment is already attached.
     */
    private val assistNavigationController: AssistNavigationController by lazy { DefaultAssistNavigationController(this) }

    fun getModule(): AssistFragmentModule = module

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reuses the activity's logger when the context is an AssistActivity; any other host gets
        // a new logger with its own AssistLogScreen.
        val logger = (requireContext() as? AssistActivity)?.assistLogger ?: AssistLogger(AssistLogScreen())
        // The activity's view model, so the activity's intents (a panel to scroll to) reach the screen.
        val viewModel = ViewModelProvider(requireActivity(), getModule().createViewModel(requireContext()))[AssistViewModel::class.java]
        return ComposeView(requireContext()).apply {
            setContent {
                YjAppTheme {
                    CompositionLocalProvider(LocalAssistLogger provides logger) {
                        AssistScreen(assistNavigationController, scrollToTopFlow, viewModel)
                        val lifecycleOwner = LocalLifecycleOwner.current
                        // Keyed on the lifecycle owner: if the owner changes, the observer moves
                        // from the old lifecycle to the new one. Leaving composition removes it,
                        // so later resumes send no page view.
                        DisposableEffect(lifecycleOwner) {
                            lifecycleOwner.lifecycle.addObserver(logger.lifecycleObserver)
                            onDispose {
                                lifecycleOwner.lifecycle.removeObserver(logger.lifecycleObserver)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun scrollToTop() {
        // Launched in lifecycleScope, so it is cancelled with the fragment. It suspends only while
        // an earlier emit still fills the one-slot buffer.
        lifecycleScope.launch { scrollToTopFlow.emit(Unit) }
    }
}
