/*
 * Shows the trend screen as Compose content inside the fragment layout and turns the view model's
 * UI events into navigation, ranking loads and reloads. On attach, the fragment's screen logger
 * takes the host's screen as its parent, and the same logger reaches the composables through a
 * composition local. The tab bar and bottom sheet are child fragments added once, and events are
 * collected only while the view is at least started.
 */
package jp.co.weltalin.android.yjtop.trend

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.ui.compose.AppSurface
import jp.co.weltalin.android.yjtop.databinding.FragmentTrendBinding
import jp.co.weltalin.android.yjtop.trend.bottomsheet.TrendBottomSheetFragment
import jp.co.weltalin.android.yjtop.trend.compose.TrendScreen
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.search.SearchActivity
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import kotlinx.coroutines.launch
import com.google.firebase.perf.FirebasePerformance
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

class TrendFragment : Fragment(R.layout.fragment_trend) {
    private var binding by BindingDelegates.of<FragmentTrendBinding>(this)

    /**
     * Readable from outside but set only here; the lazy screen and view model read it on first
     * access.
     */
    var screenFactory = TrendFactory()
        private set
    private val screen by lazy { screenFactory.createFragmentScreen() }
    private val viewModel by lazy { screenFactory.createViewModel(activity) }

    /** A theme change reaches the tab bar: it takes the theme's tint again. */
    fun sendScreenLog() {
        (childFragmentManager.findFragmentById(R.id.vg_bottombar) as? TabbarFragment)?.applyTabTint()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Reading screen here creates it; hosts that are not screen providers leave it without a
        // parent.
        if (context is ScreenProvider<*>) {
            screen.setParentScreen(context.getScreen())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Started before super and stopped at the end, so it spans binding, Compose setup, the
        // child transaction and the collector launch, but not the collection itself, which runs
        // later in the launched coroutine.
        val trace = FirebasePerformance.startTrace("TrendFragment_onViewCreated")
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentTrendBinding.bind(view)

        binding.composeView.apply {
            // Ties disposal of the composition to the view's lifecycle, so it ends with each view
            // and not with the fragment.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppSurface(false) {
                    CompositionLocalProvider(LocalTrendServiceLogger provides screen) {
                        TrendScreen(viewModel)
                    }
                }
            }
        }

        // Both children go in one transaction and are restored on recreation, so they are added
        // only on a fresh start.
        if (savedInstanceState == null) {
            childFragmentManager
                    .beginTransaction()
                    .replace(R.id.vg_bottombar, screenFactory.createTabbarFragment())
                    .replace(R.id.trend_bottom_sheet, TrendBottomSheetFragment())
                    .commit()
        }

        val flow = viewModel.uiEventsFlow
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and restarted when it
            // returns, so no event is handled while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Branches that need the host activity skip the event when it is null; unlisted
                // events are ignored.
                flow.collect { event ->
                    when (event) {
                        is TrendUiEvent.NavigateToBrowser -> activity?.let { startActivity(BrowserIntents.createIntent(it, event.url)) }
                        is TrendUiEvent.NavigateToShannonArticleDetail -> activity?.let {
                            startActivity(ArticleDetailActivity.createIntent(it, event.contentId, event.serviceId, StayingTimeLog.Origin.TREND.value))
                        }
                        is TrendUiEvent.NavigateToHome -> activity?.let { event.navigator.navigate(it) }
                        is TrendUiEvent.Load -> activity?.let { viewModel.updateTrendSearchWordRanking(ClientInfoProvider.isConnected(it)) }
                        is TrendUiEvent.Reload -> activity?.let {
                            // Only a host that owns a service logger gets its logger paused and
                            // resumed and the tab bar counters refreshed; the forced ranking
                            // update below runs either way.
                            if (it is ServiceLoggerOwner) {
                                it.getServiceLogger().pause()
                                it.getServiceLogger().resume()
                                (childFragmentManager.findFragmentById(R.id.vg_bottombar) as? TabbarFragment)?.updateCounters()
                            }

                            // Connectivity is read from the activity at event time, as in the Load
                            // branch, which calls the non-forced update.
                            viewModel.forceUpdateTrendSearchWordRanking(ClientInfoProvider.isConnected(it))
                        }
                        is TrendUiEvent.NavigateToSearch -> activity?.let { SearchActivity.startWebSearch(it, "other", SearchFr.OriginService.TREND_HEADER) }
                        is TrendUiEvent.ClothTheme -> sendScreenLog()
                        else -> {}
                    }
                }
            }
        }

        trace.stop()
    }
}
