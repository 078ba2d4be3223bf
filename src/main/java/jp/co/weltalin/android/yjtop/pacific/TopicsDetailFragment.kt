/*
 * Shows one topic inside the shared detail fragment base. newInstance stores the topic id, URL,
 * click time and origin as arguments. onCreate checks the id and URL and builds the presenter
 * before the base class starts. Each resume asks the presenter to fetch the topic, which calls
 * back with showArticle or showError. A search unit link view model is loaded once an article is
 * ready, and it is told to show on scrolls and on state changes while the view is resumed.
 */
package jp.co.weltalin.android.yjtop.pacific

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.ui.VisibilityScrollListener
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.search.unitlink.SearchUnitLinkViewModelFactory
import kotlinx.coroutines.launch

class TopicsDetailFragment : DetailFragmentBase(), TopicsDetailView {

    companion object {
        /**
         * The service id is always "news", and the pacific type marks these stay-time logs as
         * topic origin.
         */
        fun newInstance(topicsId: String, topicsUrl: String, clickTime: Long, from: String?): TopicsDetailFragment {
            return TopicsDetailFragment().apply {
                arguments = bundleOf(
                    "topics_id" to topicsId,
                    "topics_url" to topicsUrl,
                    "service_id" to "news",
                    "stream_click_time" to clickTime,
                    "start_from" to from,
                    "pacific_type" to StayingTimeLog.Origin.TOPICS_PACIFIC.value
                )
            }
        }
    }

    override val cameraSearchSource: String get() = "topics"
    /** The banner ad unit (none on a large screen). */
    fun getOptionalServiceKey(): String = presenter.getBannerAdId().orEmpty()
    override val serviceKey: String get() = presenter.getNativeAdId().orEmpty()

    override val screenName: String get() = "digest"
    override val pageType: String get() = "topics"
    /**
     * Returns an empty string when there is no article yet or it has no section.
     */
    override fun getSectionNameOrNull(): String = articleValue?.sec ?: ""

    // drawable resource id
    override val optionalHeaderLayoutId: Int get() = 2131231971

    override fun showError(e: Throwable) {
        showContentError(e)
    }

    /** A failure that fetching again cannot mend: the error stays. */
    override fun showErrorRetry() {
        showContentError(null)
    }

    /**
     * Stores the article first so that reload renders from the new value.
     */
    override fun showArticle(article: PacificArticle) {
        setArticle(article)
        reload()
    }

    /**
     * Loading is not hidden here; the call is a no-op.
     */
    override fun hideLoading() = Unit

    fun refresh() {
        presenter.fetchTopicsDetail()
    }

    override val isVideoScreen: Boolean
        get() = true

    /** The article of a topic is whole: "read more" opens its page in the browser. */
    override fun onReadMoreClick() {
        openBrowser()
    }

    fun openBrowser() {
        startActivity(BrowserIntents.createIntent(requireContext(), topicsUrl))
    }

    /** The unit link words of the activity's panel (searched in its search sheet). */
    private val unitLinkViewModel by lazy { SearchUnitLinkViewModelFactory().createViewModel(activity) }

    /** The article's unit link words are asked for; they show once they have come, and again on a scroll after a return. */
    override fun onArticleReady() {
        // Does nothing while no article is set; otherwise it asks for the words that match the
        // article's content id.
        articleValue?.let { unitLinkViewModel.loadItems(it.contentId, false) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each scroll of the contents list can trigger a show notification for the unit link.
        binding.pacificContents.addOnScrollListener(VisibilityScrollListener(unitLinkViewModel::notifyShow))
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the view reaches RESUMED and is cancelled when it drops
            // below, so every state emitted after a return also calls notifyShow.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                unitLinkViewModel.state.collect { unitLinkViewModel.notifyShow() }
            }
        }
    }

    /**
     * Both are set in onCreate before super.onCreate, so base code that runs from there already
     * sees them.
     */
    private lateinit var presenter: TopicsDetailFragmentPresenter
    private lateinit var topicsUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        // 不正値チェック
        val topicsId = arguments?.getString("topics_id", "")
        // getString with a default gives "" for a missing key and null only when there are no
        // arguments at all, and both cases throw, which stops the fragment from being created.
        if (topicsId.isNullOrEmpty()) {
            throw IllegalArgumentException("TopicsId must not be empty.")
        }
        val urlString = arguments?.getString("topics_url", "")
        if (urlString.isNullOrEmpty()) {
            throw IllegalArgumentException("TopicsUrl must not be empty.")
        }
        topicsUrl = urlString
        presenter = TopicsDetailFragmentPresenter(this, topicsId = topicsId)
        // Runs last so the presenter and URL exist before any base class setup.
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Both branches end in fetchTopicsDetail, since refresh only calls it, so every resume
        // fetches the topic again.
        if (articleValue == null) {
            presenter.fetchTopicsDetail()
        } else {
            refresh()
        }
    }
}
