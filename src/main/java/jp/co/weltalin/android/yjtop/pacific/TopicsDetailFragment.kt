package jp.co.weltalin.android.yjtop.pacific

import android.os.Bundle
import androidx.core.os.bundleOf
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle

/**
 * Needs non-empty topics_id and topics_url arguments; build it with newInstance.
 */
class TopicsDetailFragment : DetailFragmentBase(), TopicsDetailView {

    companion object {
        /**
         * service_id is always "news". A null from stays null under start_from, a different key
         * from the activity's topics_start_from.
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

    override fun getCameraSearchSource(): String = "topics"
    override fun getOptionalServiceKey(): String = presenter.optionalServiceKey
    override fun getServiceKey(): String = presenter.serviceKey

    override fun getScreenName(): String = "digest"
    /**
     * Empty until an article is set.
     */
    override fun getSectionName(): String = getArticle()?.sec ?: ""

    // drawable resource id
    override fun getHeaderLayoutId(): Int = 2131231971

    override fun onError2(e: Throwable) {
        onContentError(e)
    }

    override fun onRetry2() {
        onContentReady()
    }

    override fun onArticleClick(pacificArticle: PacificArticle) {
        setArticle(pacificArticle)
    }

    override fun refresh() {
        refreshContent()
    }

    override fun isVideoScreen(): Boolean {
        return true
    }

    override fun onRefreshRequested() {
        presenter.requestRefresh()
    }

    override fun openBrowser() {
        startActivity(BrowserIntents.createIntent(requireContext(), topicsUrl))
    }

    private lateinit var presenter: TopicsDetailPresenter
    private lateinit var topicsUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        // 不正値チェック
        val topicsId = arguments?.getString("topics_id", "")
        // A missing or empty id throws and stops creation.
        if (topicsId.isNullOrEmpty()) {
            throw IllegalArgumentException("TopicsId must not be empty.")
        }
        val urlString = arguments?.getString("topics_url", "")
        if (urlString.isNullOrEmpty()) {
            throw IllegalArgumentException("TopicsUrl must not be empty.")
        }
        topicsUrl = urlString
        presenter = getModuleFactory().createPresenter(this, topicsId)
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        // With no article yet, content is loaded. Otherwise the current article is refreshed on
        // each return to the screen.
        if (getArticle() == null) {
            presenter.loadContent()
        } else {
            refresh()
        }
    }
}
