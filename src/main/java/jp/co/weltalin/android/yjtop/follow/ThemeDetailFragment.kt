/*
 * Shows one theme's detail feed in a RecyclerView, loading it page by page and logging impressions
 * and clicks. onCreate reads the theme ID from the arguments that newInstance builds and sets page
 * to 1. onResume calls loadPage until a page has succeeded, and onPause disposes any in-flight
 * request so the next resume requests it again. loadPage builds the inner ThemeDetailAdapter on
 * the first response or error and appends later pages; bindDetail then sends impression logs for
 * what the adapter holds. The adapter's callbacks route taps to logging and to browser, article or
 * home screens, and a login started from a follow button replays that button's click once
 * onActivityResult reports success.
 */
package jp.co.weltalin.android.yjtop.follow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment.DialogResultListener
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.ContextMenuDialogFragment
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.bucket.SearchThemeDetailBucket
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.model.FollowDetail
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedContents
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviRanking
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviResults
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviScore
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus
import jp.co.weltalin.android.yjtop.domain.model.FollowType
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.network.api.exception.IllegalFollowChangeException
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import jp.co.weltalin.android.yjtop.servicelogger.event.ServiceLogEvents
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreenLogger
import jp.co.weltalin.android.yjtop.application.follow.FollowRepository
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

/**
 * Implements DialogResultListener because the alert dialogs shown through AlertDialogBuilder(this)
 * report back here; both callbacks ignore the result.
 */
class ThemeDetailFragment : Fragment(), DialogResultListener {

    private lateinit var recyclerView: RecyclerView

    /**
     * Null until the first response or error reaches loadPage. Once it is non-null, loadPage
     * appends instead of creating, and onLoadMore does nothing while it is null.
     */
    var adapter: ThemeDetailBaseAdapter? = null

    /**
     * The view that asked for login; onActivityResult clicks it again after a successful login and
     * then clears it, so the action resumes without a second tap.
     */
    private var pendingView: View? = null
    /**
     * Set from the login result in onActivityResult and consumed once by the next onResume, which
     * logs a pending-login event and resets it.
     */
    private var pendingLoginRefresh: Boolean = false

    /**
     * Becomes true after the first successful page. While it is false, onResume loads; once it is
     * true, onResume only re-sends impressions for the adapter's current detail.
     */
    private var loaded: Boolean = false
    /**
     * The next page to request. It starts at 0 and becomes 1 in onCreate when a theme ID is
     * present; each success increments it, and an error leaves it so the same page is asked for
     * again.
     */
    private var page: Int = 0
    /**
     * Starts disposed so that the first loadPage call passes its guard. It holds the live request
     * from onSubscribe until doFinally, which makes loadPage drop overlapping calls.
     */
    private var disposable: Disposable = Disposables.disposed()

    /**
     * Stays empty until onCreate reads the argument; loadPage sends no request for an empty ID.
     */
    private var themeId: String = ""
    private var themeService = FollowRepository(DomainRegistry.getInstance())

    /**
     * presenter.attach receives the host's screen in onAttach when the host provides one; all
     * send, sendAll and track calls go through this instance.
     */
    private val presenter = ServiceLogger<FollowScreenLogger>(FollowScreenLogger())
    val screenLogger: FollowScreenLogger get() = presenter.getModule()

    private val bucketService = DomainRegistry.getInstance().bucketService

    /**
     * Requests a page only when no request is running and the theme ID is set; otherwise the call
     * is dropped silently. Work runs on the io scheduler, and results arrive on the main thread,
     * where the adapter and RecyclerView are touched.
     */
    private fun loadPage(page: Int, themeID: String) {
        if (disposable.isDisposed && themeID.isNotEmpty()) {
            // Page 0 and page 1 both count as first; page 0 is requested when no theme argument
            // set page to 1.
            val isFirst = page <= 1
            themeService.loadThemeDetail(themeID, page, WebSettings.getDefaultUserAgent(context))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doFinally { disposable.dispose() }
                .subscribe(object : SingleObserver<FollowDetail> {
                    override fun onSubscribe(d: Disposable) {
                        // Storing the live Disposable makes disposable.isDisposed false, so
                        // loadPage ignores further calls until doFinally disposes it or onPause
                        // cancels it.
                        disposable = d
                    }

                    override fun onSuccess(detail: FollowDetail) {
                        // The first successful response creates the adapter with that detail and
                        // records the theme's follow state once.
                        if (adapter == null) {
                            updateFollow(detail.theme.isFollow)
                            adapter = ThemeDetailAdapter(detail)
                            recyclerView.adapter = adapter
                        }
                        // The first page's content already went into the adapter constructor, so
                        // only later pages are appended. Appending page 1 as well would duplicate
                        // it; after a failed first page the adapter has none, so it takes it.
                        if (!isFirst || adapter?.currentDetail() == null) {
                            adapter?.appendDetail(detail)
                        }
                        // bindDetail gets the adapter's current detail rather than this response,
                        // so the impressions cover what the adapter now shows.
                        bindDetail(adapter?.currentDetail())
                        loaded = true
                        // The page parameter shadows the field, so the outer-class label is needed
                        // to advance the field; for example, after page 1 succeeds, the next
                        // loadPage asks for page 2.
                        this@ThemeDetailFragment.page++
                    }

                    override fun onError(e: Throwable) {
                        // A failure before any success still installs an adapter with no detail
                        // and a follow state of false, so markError has a list to show in.
                        if (adapter == null) {
                            updateFollow(false)
                            adapter = ThemeDetailAdapter(null)
                            recyclerView.adapter = adapter
                        }
                        // page is not advanced here, so the next loadPage asks for the same page
                        // again.
                        adapter?.markError()
                    }
                })
        }
    }

    /**
     * Disposing ends the request before onSuccess or onError runs. Because page and loaded stay
     * unchanged, the next onResume asks for the same page.
     */
    private fun cancelRequest() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * Logs the home event before calling startClearTop; nothing starts when the fragment has no
     * activity.
     */
    private fun openHome() {
        ServiceLogger2.log(FollowScreenLogger.homeEvent())
        activity?.let {
            HomeActivity.startClearTop(it)
        }
    }

    /**
     * Wraps every article impression in one begin/end batch that is sent with sendAll. pos is the
     * index within the given list, and only the four feed types matched here are logged; other
     * FollowFeedContents subtypes add nothing.
     */
    private fun logArticleImpressions(themeID: String, articles: List<FollowFeedContents>) {
        screenLogger.events().begin()
        articles.forEachIndexed { pos, article ->
            when (article) {
                is FollowFeedSponaviScore -> screenLogger.events().sponaviScoreImpression(pos, themeID, article.sportsType, article.originalId)
                is FollowFeedSponaviResults -> screenLogger.events().sponaviResultsImpression(pos, themeID, article.sportsType, article.originalId)
                is FollowFeedSponaviRanking -> screenLogger.events().sponaviRankingImpression(pos, themeID, article.sportsType, article.originalId)
                is FollowFeedArticle -> screenLogger.events().articleImpression(pos, themeID, article.url, article.media.mediaType == FollowFeedArticle.Media.MediaType.VIDEO, isArticleDetail(article))
            }
        }
        presenter.sendAll(screenLogger.events().end())
    }

    /**
     * Sends header and footer impressions only for images that are present and valid, then
     * impressions from the adapter's related and more sections, then the article batch. It runs
     * after each page and on every resume once loaded, so the same impressions are sent again on
     * each resume.
     */
    private fun bindDetail(detail: FollowDetail?) {
        detail ?: return
        if (detail.theme.providerImage != null &&
            detail.theme.providerImage!!.isValid
        ) {
            presenter.send(screenLogger.events().headerImpression())
        }
        if (detail.theme.originalImage != null &&
            detail.theme.originalImage!!.isValid
        ) {
            presenter.send(screenLogger.events().footerImpression())
        }

        // Skipped when no adapter exists; the top and bottom related impressions share the same
        // relatedThemeIdList.
        adapter?.let { adapter ->
            val relatedThemeIds = adapter.relatedThemeIdList
            if (adapter.hasRelatedTopics()) {
                presenter.sendAll(screenLogger.events().relatedTopImpression(relatedThemeIds))
            }
            if (adapter.hasRelatedBottoms()) {
                presenter.sendAll(screenLogger.events().relatedBottomImpression(relatedThemeIds))
            }
            if (adapter.hasMore()) {
                presenter.send(screenLogger.events().moreImpression())
            }
        }

        // The ID logged with the articles comes from the detail's followInfo, not from the themeId
        // field.
        val id = detail.theme.followInfo.id
        val articles = detail.allArticles
        logArticleImpressions(id, articles)
    }

    /**
     * Records the follow state against the themeId field in the screen logger and in
     * ServiceLogger2; loadPage calls it only when it creates the adapter.
     */
    private fun updateFollow(isFollow: Boolean) {
        screenLogger.updateFollow(themeId, isFollow)
        ServiceLogger2.log(FollowScreenLogger.followEvent(isFollow))
    }

    /**
     * Returns without showing anything when the activity is finishing. A title is set only when
     * one is given, so callers pass null for message-only dialogs.
     */
    private fun showDialog(activity: Activity, title: String?, message: String) {
        if (activity.isFinishing) return
        AlertDialogBuilder(this)
            .message(message)
            .positiveButton(2131886877)
            .apply { title?.let { title(it) } }
            .show(AlertDialogFragment::class.java)
    }

    /**
     * An inner class, so the callbacks can reach the fragment's presenter, page, themeId, context
     * and fragment managers.
     */
    inner class ThemeDetailAdapter(detail: FollowDetail?) : ThemeDetailBaseAdapter(detail) {

        override fun onThemeShown(follow: FollowType, pos: Int) {
            // NO Tracking
        }

        override fun onThemeTap(follow: FollowType, pos: Int) {
            // Tap and click log different events but open the theme the same way.
            presenter.track(screenLogger.clicks().themeTap(pos, follow.id))
            openTheme(follow)
        }

        override fun onThemeClick(follow: FollowType, pos: Int) {
            presenter.track(screenLogger.clicks().themeClick(pos, follow.id))
            openTheme(follow)
        }

        override fun onRelatedTopClick() {
            presenter.track(screenLogger.clicks().relatedTopClick())
        }

        override fun onRelatedBottomClick() {
            presenter.track(screenLogger.clicks().relatedBottomClick())
        }

        override fun onScoreShown(item: FollowFeedSponaviScore) {
            // NO Tracking
        }

        /**
         * Score, results and ranking clicks follow one shape: log the position, mark the URL
         * visited in VisitedList, then open it in the browser if a context is still attached.
         */
        override fun onScoreClick(item: FollowFeedSponaviScore, pos: Int) {
            presenter.track(screenLogger.clicks().articleClick(pos))
            VisitedList.getInstance().add(VisitedList.toKey(item.url))
            context?.let {
                it.startActivity(BrowserIntents.createIntent(it, item.url))
            }
        }

        override fun onResultsShown(item: FollowFeedSponaviResults) {
            // NO Tracking
        }

        override fun onResultsClick(item: FollowFeedSponaviResults, pos: Int) {
            presenter.track(screenLogger.clicks().articleClick(pos))
            VisitedList.getInstance().add(VisitedList.toKey(item.url))
            context?.let {
                it.startActivity(BrowserIntents.createIntent(it, item.url))
            }
        }

        override fun onRankingShown(item: FollowFeedSponaviRanking) {
            // NO Tracking
        }

        override fun onRankingClick(item: FollowFeedSponaviRanking, pos: Int) {
            presenter.track(screenLogger.clicks().articleClick(pos))
            VisitedList.getInstance().add(VisitedList.toKey(item.url))
            context?.let {
                it.startActivity(BrowserIntents.createIntent(it, item.url))
            }
        }

        override fun onMoreClick() {
            presenter.track(screenLogger.clicks().moreClick())
            activity?.let {
                HomeActivity.startWithCategory(it, StreamCategory.Follow)
            }
        }

        /**
         * Caps paging: while page is 10 or less, another page is requested, and after that markEnd
         * is called. For example, after page 10 succeeds, page becomes 11, so the next call marks
         * the end. loadPage ignores the call while a request is running.
         */
        override fun onLoadMore() {
            adapter?.let {
                if (page <= 10) {
                    loadPage(page, themeId)
                } else {
                    it.markEnd()
                }
            }
        }

        /**
         * Shows a message-only dialog; nothing happens once the fragment has no activity.
         */
        override fun onLoadError(throwable: Throwable) {
            val activity = activity ?: return
            showDialog(activity, null, getString(2131886566))
        }

        override fun onArticleMenuRequested(article: FollowFeedArticle) {
            // Logs the menu request with the article's content ID, then opens the share menu built
            // from its title, URL and site name.
            ServiceLogger2.log(ServiceLogEvents.click("tm_dtl", "article", article.shannonParam.contentId))
            val data = ContextMenuDialogFragment.NewsShareData(article.title, article.url, article.provideSiteName)
            ContextMenuDialogFragment.newInstance(data).show(parentFragmentManager, "ContextMenuDialogFragment")
        }

        override fun onArticleClick(article: FollowFeedArticle, pos: Int) {
            presenter.track(screenLogger.clicks().articleClick(pos))

            val param = article.shannonParam
            // Shannon articles are logged by content type and content ID, and other articles by
            // their own ID; both get the same link fields before build.
            val logEvent = if (isShannon(article)) {
                UserActionLogBuilder(DomainRegistry.getInstance()).contentType(param.contentType.value)
                    .contentId(param.contentId)
            } else {
                UserActionLogBuilder(DomainRegistry.getInstance())
                    .contentId(article.id)
            }
                .link("detail-theme", "tm_dtl", "article", null)
                .build()
            DomainRegistry.getInstance().getUserActionLogger().send(logEvent)

            // The click is logged before this check, so it is recorded even when the fragment is
            // detached and nothing opens.
            val context = context ?: return
            // isArticleDetail is checked before isPacific, so an article matching both opens the
            // variant that also passes the request ID; an article matching neither opens its URL
            // in the browser.
            when {
                isArticleDetail(article) -> {
                    val contentId = param.contentId
                    val serviceId = param.serviceId
                    val requestId = article.id
                    context.startActivity(ArticleDetailActivity.createIntent(context, contentId, serviceId, requestId, StayingTimeLog.Origin.OTHER.value, true, null))
                }
                isPacific(article) -> {
                    val contentId = param.contentId
                    val serviceId = param.serviceId
                    context.startActivity(ArticleDetailActivity.createIntent(context, contentId, serviceId, StayingTimeLog.Origin.OTHER.value))
                }
                else -> {
                    context.startActivity(BrowserIntents.createIntent(context, article.url))
                }
            }
        }

        override fun onFollowTracked(follow: FollowType, pos: Int, isFollow: Boolean) {
            ServiceLogger2.log(FollowScreenLogger.followTrackEvent(isFollow, pos, follow.id))
        }

        override fun onUnfollowTracked(follow: FollowType, pos: Int, isFollow: Boolean) {
            ServiceLogger2.log(FollowScreenLogger.unfollowTrackEvent(isFollow, pos, follow.id))
        }

        override fun onFollowChanged(themeID: String, isFollow: Boolean) {
            ServiceLogger2.log(FollowScreenLogger.followChangedEvent(isFollow, themeID))
        }

        override fun onLoginRequested(view: View, themeID: String) {
            // Only the tapped view is kept; themeID is not used here.
            pendingView = view
            DomainRegistry.getInstance().loginService.startLoginFromFragment(this@ThemeDetailFragment, 0, null)
        }

        override fun onFollowStatusUpdated(response: FollowStatus) {
            // Updates the adapter with the new status and re-sends the bottom related and more
            // impressions, but not the top related one. When the response is marked first, a
            // dialog fragment is added through the child fragment manager.
            adapter?.let { adapter ->
                adapter.updateStatus(response)
                if (adapter.hasRelatedBottoms()) {
                    val relatedThemeIds = adapter.relatedThemeIdList
                    presenter.sendAll(screenLogger.events().relatedBottomImpression(relatedThemeIds))
                }
                if (adapter.hasMore()) {
                    presenter.send(screenLogger.events().moreImpression())
                }
                if (response.isFirst) {
                    ThemeDetailDialogFragment
                        .newInstance("flw_done", "st_flw")
                        .let {
                            childFragmentManager.beginTransaction().add(it, "themedetail").commit()
                        }
                }
            }
        }

        override fun onFollowError(throwable: Throwable) {
            val activity: Activity = activity ?: return
            // IllegalFollowChangeException gets a dialog with a title; any other error gets a
            // message-only dialog.
            if (throwable is IllegalFollowChangeException) {
                showDialog(activity, getString(2131886564), getString(2131886563))
            } else {
                showDialog(activity, null, getString(2131886565))
            }
        }

        private fun openTheme(follow: FollowType) {
            context?.let {
                // When either SearchThemeDetailBucket.MAIN or CONTROL is active, the theme's
                // search URL opens in the browser; otherwise a new ThemeDetailActivity opens for
                // the theme ID.
                if (bucketService.isActive(SearchThemeDetailBucket.MAIN) || bucketService.isActive(SearchThemeDetailBucket.CONTROL)) {
                    it.startActivity(BrowserIntents.createIntent(it, follow.searchThemeDetailUrl))
                } else {
                    it.startActivity(ThemeDetailActivity.createIntent(it, follow.id))
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter is attached only when the host context is a ScreenProvider.
        if (context is ScreenProvider<*>) {
            presenter.attach(context.getScreen())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments or a themeID, themeId stays empty and page stays 0, so loadPage never
        // sends a request.
        val args = arguments
        if (args != null) {
            val themeID = args.getString("themeID")
            if (themeID != null) {
                themeId = themeID
                page = 1
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(2131493320, container, false)
        // loadPage's callbacks set the adapter on recyclerView, which is assigned only here;
        // onResume, the only place that starts loading, comes after this in the lifecycle.
        recyclerView = view.findViewById(2131297657)
        view.findViewById<View>(2131298180).setOnClickListener { openHome() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lengthens add animations on the existing animator; assigning it back to the same
        // RecyclerView leaves it in place.
        recyclerView.itemAnimator?.apply {
            addDuration = 400
            recyclerView.itemAnimator = this
        }
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    }

    override fun onResume() {
        super.onResume()
        // Until a page has loaded, each resume retries the load; after that, each resume re-binds
        // the current detail, which re-sends impressions.
        if (!loaded) {
            loadPage(page, themeId)
        } else {
            bindDetail(adapter?.currentDetail())
        }
        if (pendingLoginRefresh) {
            pendingLoginRefresh = false
            ServiceLogger2.log(FollowScreenLogger.pendingLoginEvent())
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here means no response is handled while the fragment is paused.
        cancelRequest()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val service = DomainRegistry.getInstance().loginService
        // When the login service handles the result, pendingLoginRefresh records whether the user
        // is now logged in, and the saved view is clicked again only in that case.
        if (service.handleActivityResult(requestCode, 0)) {
            pendingLoginRefresh = service.isLoggedIn
            if (pendingLoginRefresh && pendingView != null) {
                pendingView!!.callOnClick()
                pendingView = null
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        // do nothing
    }

    override fun onDialogCancel(requestCode: Int, params: Bundle?) {
        // do nothing
    }

    companion object {

        /**
         * Stores the theme ID under the key that onCreate reads back.
         */
        @JvmStatic
        fun newInstance(themeID: String): ThemeDetailFragment {
            val fragment = ThemeDetailFragment()
            val args = Bundle()
            args.putString("themeID", themeID)
            fragment.arguments = args
            return fragment
        }
    }
}
