/*
 * Shows trend ranking sections as a horizontal, paged row in a feed list. setTrendRanking records
 * the bind time and hands data to a view model built by the module. Three coroutines run while the
 * lifecycle is RESUMED: one pushes UI state into the adapter, one routes navigation events to the
 * view, and one asks for a visited-state refresh. Adapter callbacks forward section visibility and
 * clicks to the view.
 */
package jp.co.weltalin.android.yjtop.stream2.all.trendranking

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.databinding.TrendRankingBinding
import jp.co.weltalin.android.yjtop.domain.model.TrendRanking
import jp.co.weltalin.android.yjtop.stream2.all.HorizontalListViewHolder
import jp.co.weltalin.android.yjtop.stream2.all.TrendRankingView
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder

class TrendRankingViewHolder(
    private val binding: TrendRankingBinding,
    lifecycleOwner: LifecycleOwner,
    viewModelStoreOwner: ViewModelStoreOwner,
    private val view: TrendRankingView,
    private val module: TrendRankingModule,
) : BaseFeedViewHolder(binding.root), HorizontalListViewHolder {

    /**
     * Lazy, so the module builds the view model on first use, scoped to the given
     * ViewModelStoreOwner.
     */
    private val viewModel: TrendRankingViewModel by lazy {
        module.createViewModel(viewModelStoreOwner)
    }

    /**
     * Setter is private, so only this class can replace the adapter; its callbacks only forward to
     * the view or the view model.
     */
    var adapter = TrendRankingAdapter(
        onSectionVisible = { view.onSectionVisible(it) },
        onSectionClick = { targetView, link -> view.onSectionClick(targetView, link) },
        onVisitedRequested = { viewModel.updateVisitedIfNeed() },
    )
        private set

    init {
        binding.recyclerView.adapter = adapter
        binding.indicator.attach(binding.recyclerView, 0)

        lifecycleOwner.lifecycleScope.launch {
            // Collection starts on each entry into RESUMED and is cancelled when the lifecycle
            // drops below it, so the adapter is not updated while paused.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect {
                    adapter.setSections(it.sections)
                    // Sections are always pushed, but pages snap only where the state asks for it.
                    if (it.shouldSnapPage) {
                        module.recyclerViewHelper().onRefreshed(binding.recyclerView)
                    }
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Each event type maps to exactly one view method, with the event's fields passed
                // through unchanged.
                viewModel.events.collect { event ->
                    when (event) {
                        is TrendRankingViewModel.Event.NavigateTabEvent -> {
                            view.openTab(event.tabId, event.link)
                        }
                        is TrendRankingViewModel.Event.NavigateShannonPacificEvent -> {
                            view.openService(event.url, event.serviceId, event.contentId, event.link)
                        }
                        is TrendRankingViewModel.Event.NavigateBrowserEvent -> {
                            view.openBrowser(event.url, event.link)
                        }
                    }
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // This runs again on every return to RESUMED, such as coming back from an opened
                // tab or browser, so visited marks can refresh.
                viewModel.updateVisitedIfNeed()
            }
        }
    }

    /** The row came into view: its first page's section is logged as shown. */
    fun sendImpression() {
        viewModel.uiState.value.sections.firstOrNull()?.let { view.onSectionVisible(it) }
    }

    /** When the row was last bound ([setTrendRanking]). */
    private var boundAt = SystemClock.elapsedRealtime()

    override fun getRecyclerView(): RecyclerView = binding.recyclerView

    /**
     * Uses elapsedRealtime, so wall-clock changes do not skew it; bound at 10000 ms and read at
     * 12500 ms gives 2500.
     */
    override fun getDisplayDuration(): Long = SystemClock.elapsedRealtime() - boundAt

    fun setTrendRanking(trendRanking: TrendRanking) {
        // Reset before setData, so the display duration counts from this bind rather than from
        // construction.
        boundAt = SystemClock.elapsedRealtime()
        viewModel.setData(trendRanking)
    }

    fun releaseAdapter() {
        adapter.release()
    }

    companion object {
        fun create(
            parent: ViewGroup,
            viewLifecycleOwner: LifecycleOwner,
            viewModelStoreOwner: ViewModelStoreOwner,
            view: TrendRankingView,
            module: TrendRankingModule = DefaultTrendRankingModule(),
        ): TrendRankingViewHolder {
            // attachToParent is false because RecyclerView adds the item view itself.
            val binding = TrendRankingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TrendRankingViewHolder(binding, viewLifecycleOwner, viewModelStoreOwner, view, module)
        }
    }
}
