package jp.co.weltalin.android.yjtop.stream2.all.trendranking

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/** What the trend ranking row is made with: its view model (one per owner) and its list's helper. */
interface TrendRankingModule {
    fun createViewModel(owner: ViewModelStoreOwner): TrendRankingViewModel
    fun recyclerViewHelper(): RecyclerViewHelper

    /** Lets the row's list stop on whole pages once its sections come. */
    class RecyclerViewHelper {
        fun onRefreshed(recyclerView: RecyclerView) {
            if (recyclerView.onFlingListener == null) PagerSnapHelper().attachToRecyclerView(recyclerView)
        }
    }
}

class DefaultTrendRankingModule : TrendRankingModule {
    override fun createViewModel(owner: ViewModelStoreOwner): TrendRankingViewModel =
        ViewModelProvider(owner, TrendRankingViewModel.ViewModelFactory(DomainRegistry.getInstance()))[TrendRankingViewModel::class.java]

    override fun recyclerViewHelper() = TrendRankingModule.RecyclerViewHelper()
}
