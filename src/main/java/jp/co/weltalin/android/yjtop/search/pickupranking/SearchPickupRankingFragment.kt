/*
 * Shows a ranked list of search keywords and opens a search for the one the user taps.
 * SearchPickupRankingModule supplies the view model, adapter, screen logger and fr value provider.
 * onViewCreated binds the list, asks the view model to fetch, then collects three view model
 * flows: ranking updates refresh the heading and items and log impressions, item clicks log a
 * click and open a search URL, and state toggles visibility. A lifecycle observer logs impressions
 * again on resume, and on pause disposes the view model's subscriptions and hides the view.
 */
package jp.co.weltalin.android.yjtop.search.pickupranking

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.databinding.SearchPickupRankingBinding
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import kotlinx.coroutines.launch

class SearchPickupRankingFragment : Fragment(R.layout.search_pickup_ranking) {

    companion object {
        const val MAX_ITEM_COUNT = 8
    }

    private val module = SearchPickupRankingModule()
    /**
     * Built on first access in onViewCreated, so parentFragment is read after attachment rather
     * than at construction.
     */
    private val viewModel: SearchPickupRankingViewModel by lazy { createViewModel() }
    /**
     * Created eagerly with the fragment so onAttach can give it the parent screen before any view
     * exists.
     */
    private val screenLogger = module.createScreenLogger()
    private val adapter: SearchPickupRankingAdapter by lazy { createAdapter() }
    /**
     * Assigned in onViewCreated; reading it earlier throws.
     */
    lateinit var binding: SearchPickupRankingBinding

    private fun createAdapter(): SearchPickupRankingAdapter = module.createAdapter()

    private fun createViewModel(): SearchPickupRankingViewModel {
        return module.createViewModel(parentFragment = parentFragment)
    }

    private fun openUrl(url: String) {
        // When the fragment is detached the context is null and the URL is silently not opened.
        context?.let {
            val browserIntent = BrowserIntents.createIntent(it, url)
            it.startActivity(browserIntent)
        }
    }

    fun getFrValue(): String {
        // With no arguments the result is an empty string; if arguments exist but lack "fr",
        // getInt yields 0 and the provider is asked for 0.
        return arguments?.getInt("fr")?.let {
            module.frValueProvider().getPickupRankingFrParam(it)
        } ?: ""
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // フラグメントをattachした場合はnullではない
        if (context is ScreenProvider<*>) {
            screenLogger.setParentScreen(context.getScreen())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = SearchPickupRankingBinding.bind(view).apply {
            recyclerView.adapter = adapter
        }

        // Runs on every view creation, so returning from the back stack fetches again.
        viewModel.fetchSearchPickupRanking()
        // rankingUpdated変更時は見出しの更新、Adapterの差し替え、IMP送信を実施する。
        viewLifecycleOwner.lifecycleScope.launch {
            // CREATED keeps applying updates while the view is stopped, until it is destroyed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.rankingUpdated.collect {
                    // The heading and items are read from the current state, not from the emitted
                    // value.
                    binding.countText.text = String.format(getString(R.string.search_pickup_ranking_heading_format), viewModel.state.value.updateTime)
                    val items = viewModel.state.value.itemList
                    adapter.setItems(items)
                    val words = items.map {
                        it.keyword
                    }
                    logImpression(words)
                }
            }
        }
        // clickが発生したときは結果表示画面に遷移し、ランキング画面は閉じる
        viewLifecycleOwner.lifecycleScope.launch {
            // STARTED limits click handling to while the view is at least started.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.itemClick.collect {
                    screenLogger.logClick(screenLogger.getModule().click().word(it.rank))
                    val keyword = it.keyword
                    val fr = getFrValue()
                    val url = SearchUrlBuilder(useSync = false)
                        .param(fr)
                        .encoding("UTF-8")
                        .query(keyword)
                        .build()
                    openUrl(url)
                    // The host activity is finished even when no browser could be started because
                    // the context was null.
                    activity?.finish()
                }
            }
        }

        // resume時にIMPを送信し、pause時に非表示にする
        viewLifecycleOwner.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    super.onResume(owner)
                    val words = viewModel.state.value.itemList.map {
                        it.keyword
                    }
                    // Skips logging while the list is still empty, e.g. before the first fetch
                    // completes.
                    if (words.isNotEmpty()) {
                        logImpression(words)
                    }
                }

                override fun onPause(owner: LifecycleOwner) {
                    super.onPause(owner)
                    viewModel.disposeSubscriptions()
                    // The STARTED state collector is still active at pause, so this hides the root
                    // view.
                    viewModel.shouldVisible(false)
                }
            }
        )

        // visibleの値によって表示切替する
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect {
                    binding.root.visibility = if (it.isVisible) View.VISIBLE else View.GONE
                }
            }
        }
    }

    private fun logImpression(words: List<String>) =
        words.forEachIndexed { position, word -> screenLogger.logView(screenLogger.getModule().view().word(position, word)) }
}
