/*
 * Runs the follow stream tab: a RecyclerView feed of followed-theme articles, ranking, results and
 * score modules, top links, ads and related-theme rows, or a single guide HTML item when the user
 * is not following. A full load zips top links with page 1 of the feed into FollowFeedState, then
 * optionally fetches ads, and updateFeed rebuilds the whole list; reaching the last item pages
 * further results in through loadFeed and applyFeedItems, which append. Three Disposable fields
 * act as in-flight guards, so at most one full load, one page load and one theme-detail load run
 * at once. The EventBus is registered in onResume and unregistered in onPause, where every running
 * load is also disposed. URLs tapped in the feed go through handleUrl; actions that need login
 * remember a theme id, which handleViaLoginTheme picks up on the next visible refresh.
 */
package jp.co.weltalin.android.yjtop.stream2.follow

import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Single
import io.reactivex.SingleObserver
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.ads.AdParamsProvider
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.collection.SparseArrayCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.core.util.Pair as ValuePair
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.application.follow.FollowRepository
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.FollowScreen
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.ContextMenuDialogFragment
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.common.ui.smoothscroll.CustomSmoothScrollLinearLayoutManager
import jp.co.weltalin.android.yjtop.domain.bucket.SearchThemeDetailBucket
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.FollowDetail
import jp.co.weltalin.android.yjtop.domain.model.FollowFeed
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviRanking
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviResults
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviScore
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus
import jp.co.weltalin.android.yjtop.domain.model.FollowThemeRelated
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TopLink2ndList
import jp.co.weltalin.android.yjtop.follow.FollowArticleChecker
import jp.co.weltalin.android.yjtop.follow.isArticleDetail
import jp.co.weltalin.android.yjtop.follow.isPacific
import jp.co.weltalin.android.yjtop.follow.FollowListActivity
import jp.co.weltalin.android.yjtop.follow.FollowRequestRetriever
import jp.co.weltalin.android.yjtop.follow.FollowRecommendActivity
import jp.co.weltalin.android.yjtop.follow.SearchThemeActivity
import jp.co.weltalin.android.yjtop.follow.ThemeDetailActivity
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.network.api.exception.IllegalFollowChangeException
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import jp.co.weltalin.android.yjtop.servicelogger.event.ServiceLogEvents
import org.greenrobot.eventbus.ThreadMode
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.stream2.FeedItemDecoration
import jp.co.weltalin.android.yjtop.stream2.StreamFragmentListener
import jp.co.weltalin.android.yjtop.stream2.VisibilityChecker
import jp.co.weltalin.android.yjtop.domain.util.ErrorPredicates

/**
 * Retained across configuration changes, so the adapter, feed state and held responses outlive
 * each view; only the RecyclerView is rebuilt in onCreateView and reattached to the same adapter.
 */
class FollowFragment : Fragment(), AbstractDialogFragment.DialogResultListener, ScreenProvider<FollowScreen> {

    /**
     * Created once in onCreate; every UI callback from the feed rows lands in the anonymous
     * subclass defined there.
     */
    private var adapter: FollowFeedAdapter? = null
    private val loginService = DomainRegistry.getInstance().loginService

    private var recyclerView: RecyclerView? = null

    /**
     * Kept so a later load can compare timestamps and skip a rebuild when the top links did not
     * change.
     */
    private var topLinkResponse: Response<TopLink2ndList>? = null
    /**
     * Last ad list applied to the feed; handleFeedResponse sets it back to null, so buildAdList
     * yields no ads until onAdsLoaded stores a new list.
     */
    private var adResponse: Response<AdList>? = null

    /**
     * Guards the full load: it starts disposed so the first loadFollowFeed passes, holds the live
     * subscription while loading, and is reset to disposed in doFinally.
     */
    private var loadDisposable: Disposable = Disposables.disposed()

    /**
     * Guards page loads in loadFeed; loadFeed also refuses to run while loadDisposable is live, so
     * paging never overlaps a full load.
     */
    private var pageDisposable: Disposable = Disposables.disposed()

    /**
     * Guards getFollowFeedDetail so a second theme-detail request is dropped while one is running.
     */
    private var themeDisposable: Disposable = Disposables.disposed()

    /**
     * Holds the cache-clearing subscriptions made by reloadFeed; cleared in onPause.
     */
    private val disposables = CompositeDisposable()
    private val screenHolder: ServiceLogger2<FollowScreen> = ServiceLoggerImpl(FollowScreen())

    /**
     * Runs the delayed refreshTask and pendingThemeLoad; onDestroyView removes both so neither
     * runs after the view is gone.
     */
    private var handler = Handler()

    /**
     * Only set when the attached context implements StreamFragmentListener; fetchTopLinks2 falls
     * back to an empty top-link list when this is null.
     */
    private var host: StreamFragmentListener? = null

    private val followRepository = FollowRepository(DomainRegistry.getInstance())
    /**
     * Accumulates the fetched pages, guide HTML, following flag, load-failed flag and paging
     * position; most list building reads from here.
     */
    private val followState = FollowFeedState()
    /**
     * Adapter position that getFollowFeedDetail inserts related themes at; set from outside
     * through setFollowPosition.
     */
    private var followPosition = 0
    /**
     * Positions whose related-theme rows are removed on the next visible refresh by
     * flushPendingItems.
     */
    private val pendingFollowPositions = mutableListOf<Int>()
    /**
     * Set when handleUrl opens theme detail or theme search, so repeated taps launch only one
     * screen; onResume clears it on return.
     */
    private var isNavigating = false
    /**
     * Delayed follow-and-reload created by handleViaLoginTheme; kept in a field so onDestroyView
     * can cancel it.
     */
    private var pendingThemeLoad: Runnable? = null

    /**
     * Binds the screen logger to this fragment and picks up the host that supplies top links.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? StreamFragmentListener)?.let { host = it }
        screenHolder.bind(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true

        // Every row callback goes through this object; theme clicks in it read bucketService, a
        // property initialized when the fragment is constructed.
        adapter = object : FollowFeedAdapter(this@FollowFragment, screenHolder, loginService) {
            override fun onStickerAction() {
                val act = activity ?: return
                val intent = FollowRecommendActivity.createIntent(act)
                startActivity(intent)
            }

            // Logs the click with the article's content id, then shows a share menu built from
            // title, URL and site name.
            override fun onArticleInfoClick(item: FollowFeedArticle) {
                ServiceLogger2.send(ServiceLogEvents.click(
                    "st_flw",
                    "article",
                    item.getShannonParam().contentId))

                val title = item.getTitle()
                val url = item.getUrl()
                val siteName = item.getProvideSiteName()
                val data = ContextMenuDialogFragment.NewsShareData(title, url, siteName)

                val dialog = ContextMenuDialogFragment.newInstance(data)
                dialog.show(parentFragmentManager, "ContextMenuDialogFragment")
            }

            override fun onArticleClicked(item: FollowFeedArticle) {
                // Articles with shannon parameters are logged by content type and content id;
                // other articles fall back to a generic builder keyed by the article id.
                val logBuilder = if (FollowArticleChecker.hasShannonParam(item)) {
                    val shannon = item.getShannonParam()
                    DomainRegistry.getInstance().getUserActionLogger().article(shannon.contentType)
                        .contentId(shannon.contentId)
                } else {
                    UserActionLogBuilder(DomainRegistry.getInstance())
                        .contentId(item.getId())
                }

                val log = logBuilder
                    .link("list-flw", "st_flw", "article", null)
                    .build()
                DomainRegistry.getInstance().getUserActionLogger().send(log)

                // openArticleDetail returns true when it launched a native article screen; only
                // otherwise does the article open in the browser.
                if (openArticleDetail(item)) {
                    return
                }

                openLink(item.getUrl())
            }

            override fun onFollowListLinkClick() {
                val act = activity ?: return
                FollowListActivity.start(act)
            }

            override fun onUrlClick(url: String) {
                if (url == null) {
                    return
                }

                // handleUrl consumes app-specific URLs (theme detail, theme search, follow,
                // unfollow, refresh); any URL it does not recognize falls through to the browser.
                val parser = FollowUrlParser(url)
                if (handleUrl(parser, url)) {
                    return
                }

                openLink(url)
            }

            // Paging trigger: binding the last row asks for the next page, but only for logged-in
            // users.
            override fun onLastItemBound() {
                if (!loginService.isLoggedIn) {
                    return
                }

                val loaded = followState.getNextPage()
                // Loads continue while the next page number is at most 10 and the state has not
                // reached the end; for example, with next page 11 no request is made.
                if (loaded <= 10 && !followState.isReachedEnd()) {
                    loadFeed(
                        buildLocationCode(),
                        buildUserAgent()
                    )
                }
            }

            override fun onSearchLinkClick() {
                val act = activity ?: return
                SearchThemeActivity.start(act, false)
            }

            override fun onRankingModuleClick(item: FollowFeedSponaviRanking) {
                openLink(item.getUrl())
            }

            override fun onResultsModuleClick(item: FollowFeedSponaviResults) {
                openLink(item.getUrl())
            }

            override fun onScoreModuleClick(item: FollowFeedSponaviScore) {
                openLink(item.getUrl())
            }

            override fun onArticleThemeClick(item: FollowFeedArticle) {
                // When neither the MAIN nor the CONTROL bucket is active the native theme detail
                // screen opens; otherwise the theme's web detail URL opens in the browser. The
                // four theme-click handlers below repeat this rule.
                if (!bucketService.isActive(SearchThemeDetailBucket.MAIN) &&
                    !bucketService.isActive(SearchThemeDetailBucket.CONTROL)) {
                    openThemeDetail(item.followInfo.name, item.followInfo.id)
                } else {
                    openLink(item.followInfo.searchThemeDetailUrl)
                }
            }

            override fun onRankingThemeClick(item: FollowFeedSponaviRanking) {
                if (!bucketService.isActive(SearchThemeDetailBucket.MAIN) &&
                    !bucketService.isActive(SearchThemeDetailBucket.CONTROL)) {
                    openThemeDetail(item.followInfo.name, item.followInfo.id)
                } else {
                    openLink(item.followInfo.searchThemeDetailUrl)
                }
            }

            override fun onResultsThemeClick(item: FollowFeedSponaviResults) {
                if (!bucketService.isActive(SearchThemeDetailBucket.MAIN) &&
                    !bucketService.isActive(SearchThemeDetailBucket.CONTROL)) {
                    openThemeDetail(item.followInfo.name, item.followInfo.id)
                } else {
                    openLink(item.followInfo.searchThemeDetailUrl)
                }
            }

            override fun onScoreThemeClick(item: FollowFeedSponaviScore) {
                if (!bucketService.isActive(SearchThemeDetailBucket.MAIN) &&
                    !bucketService.isActive(SearchThemeDetailBucket.CONTROL)) {
                    openThemeDetail(item.followInfo.name, item.followInfo.id)
                } else {
                    openLink(item.followInfo.searchThemeDetailUrl)
                }
            }

            // Passes a null link, so nothing is added to the visited list before theme detail
            // opens.
            override fun onThemeDetailClick(themeId: String, searchThemeDetailUrl: String) {
                if (!bucketService.isActive(SearchThemeDetailBucket.MAIN) &&
                    !bucketService.isActive(SearchThemeDetailBucket.CONTROL)) {
                    openThemeDetail(null, themeId)
                } else {
                    openLink(searchThemeDetailUrl)
                }
            }

            override fun onTopLinkClick(item: TopLink) {
                // Null or empty top-link URLs are turned into null and ignored.
                val url = item.getUrl().let { if (it.isNullOrEmpty()) null else it }
                if (url != null) {
                    openLink(url)
                }
            }

            override fun onThemeLoadError(throwable: Throwable) {
                val act = activity ?: return
                showErrorDialog(act, null, getString(R.string.follow_settings_cancel_failure))
            }

            override fun onAdClicked(item: YdnAdData) {
                val url = item.getLandingPageUrl()
                // A null or blank landing page makes the tap a no-op; otherwise the URL is marked
                // visited before the browser opens.
                if (url == null || url.isBlank()) {
                    return
                }

                VisitedList.getInstance().add(VisitedList.toKey(url))

                val intent = BrowserIntents.createIntent(requireContext(), url)
                startActivity(intent)
            }

            override fun onAdOptOut(url: String) {
                val ctx = context ?: return
                startActivity(BrowserIntents.createIntent(ctx, url))
            }

            override fun onAdInfoClick(url: String) {
                startActivity(BrowserIntents.createIntent(requireContext(), url))
            }

            override fun onFollowError(throwable: Throwable) {
                val act = activity ?: return
                // A follow change rejected with IllegalFollowChangeException gets a titled dialog;
                // any other error gets a generic failure message.
                if (throwable is IllegalFollowChangeException) {
                    showErrorDialog(
                        act,
                        getString(R.string.follow_list_active_out_of),
                        getString(R.string.follow_list_condition_out_of)
                    )
                    return
                }
                showErrorDialog(act, null, getString(R.string.follow_list_active_failure))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated layout root is the RecyclerView itself.
        val recyclerView = inflater.inflate(R.layout.follow_list, container, false) as RecyclerView

        recyclerView.setId(R.id.follow_refresh_list)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = CustomSmoothScrollLinearLayoutManager(context)
        recyclerView.addItemDecoration(FeedItemDecoration(requireContext()))
        recyclerView.adapter = adapter
        this.recyclerView = recyclerView

        // Sets the footer state right away from whatever the retained state already holds.
        updateEmptyState()

        return this.recyclerView
    }

    /**
     * Tears down view-bound work while the retained fragment lives on.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // Removing both delayed runnables prevents a reload or theme follow from touching a view
        // that no longer exists.
        handler.removeCallbacks(refreshTask)
        pendingThemeLoad?.let { handler.removeCallbacks(it) }
        adapter?.destroyWebView()
        // Detaches the retained adapter from the RecyclerView that is being destroyed.
        recyclerView?.adapter = null
        recyclerView = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        // Refresh requests are ignored unless this tab is the one the user sees.
        if (!userVisibleHint) {
            return
        }

        // Clears cache and state first, then starts a full load; if a full load is already
        // running, loadFollowFeed returns early.
        reloadFeed()
        loadFollowFeed()
    }

    override fun onResume() {
        super.onResume()

        adapter?.onResume()
        if (userVisibleHint) screenHolder.resume()

        // The app's own font setting is used only when the system font scale is exactly 1.0; any
        // other system scale forces FontSizeType.DEFAULT.
        val fontSizeType = if (resources.configuration.fontScale == 1.0f) {
            DomainRegistry.getInstance().preferenceRepositories.setting().getFontSizeType()
        } else {
            FontSizeType.DEFAULT
        }

        // The adapter is re-rendered only when the chosen size differs from the one it already
        // uses.
        if (adapter?.fontSizeType != fontSizeType) {
            adapter?.updateFontSize(
                fontSizeType,
                DomainRegistry.getInstance().screenSizeService.isTablet()
            )

            adapter?.notifyDataSetChanged()
        }

        // The tab-change refresh flag is consumed here: honored once, then cleared whatever its
        // value.
        val tabsChangedHelper = DomainRegistry.getInstance().streamStateHolder
        if (tabsChangedHelper.needsRefresh(StreamCategory.Follow)) {
            reloadFeed()
        }
        tabsChangedHelper.setNeedsRefresh(StreamCategory.Follow, false)

        // Lets handleUrl open theme detail or search again after returning from the screen it
        // launched.
        isNavigating = false
        // Paired with the unregister in onPause, so events are received only while resumed.
        EventBus.getDefault().register(this)

        // Runs the visible-tab refresh when resuming while this tab is on screen;
        // setUserVisibleHint covers tab switches.
        if (VisibilityChecker.isVisibleOnScreen(this)) {
            onVisibleRefresh()
        }
    }

    /**
     * Stops everything started while resumed; disposing loadDisposable also posts a canceled
     * LoadEventResult through its doOnDispose.
     */
    override fun onPause() {
        super.onPause()

        adapter?.onPause()
        screenHolder.pause()
        EventBus.getDefault().unregister(this)
        loadDisposable.dispose()
        pageDisposable.dispose()
        themeDisposable.dispose()
        disposables.clear()
    }

    /**
     * Tab switches arrive here; the refresh runs only when the fragment is on screen and its view
     * exists, since the refresh path updates the list.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        adapter?.onUserVisibleHintChanged()

        val isCreated = view != null
        if (VisibilityChecker.isVisibleOnScreen(this) && isCreated) {
            onVisibleRefresh()
        }
    }

    /**
     * Visible-tab refresh: applies a pending refresh request, resumes a follow that waited for
     * login, starts a full load and drops queued related-theme rows, in that order.
     */
    private fun onVisibleRefresh() {
        val viaLogin = DomainRegistry.getInstance().preferenceRepositories.followStream()
        // The flag is set after a successful follow or unfollow so the feed reflects the change;
        // it is cleared before reloading so it triggers only once.
        if (viaLogin.isFollowStreamRefreshNeeded()) {
            viaLogin.setFollowStreamRefreshNeeded(false)
            reloadFeed()
        }

        handleViaLoginTheme()
        loadFollowFeed()
        flushPendingItems()
    }

    /**
     * Full reload of top links and page 1, followed by ads; the result is announced to other
     * components as LoadEvent messages on the EventBus.
     */
    private fun loadFollowFeed() {
        // A running full load makes repeat calls no-ops.
        if (!loadDisposable.isDisposed) {
            return
        }

        val location = buildLocationCode()
        val userAgent = buildUserAgent()

        // Clears an earlier failure so paging can resume after this load.
        followState.setLoadFailed(false)

        val isLogIn = loginService.isLoggedIn

        // Completable.defer delays building the ad request until the feed step has finished, so
        // loadAdsIfNeeded sees the guide and ad-disabled state just set by this response.
        loadTopLinksAndFeed2(isLogIn, location, userAgent)
            .andThen(Completable.defer { deferAds(isLogIn) })
            .subscribeOn(AppSchedulers.background())
            .observeOn(AppSchedulers.main())
            .doOnDispose {
                // Fires when the load is disposed, for example from onPause, so listeners learn
                // the load was canceled.
                EventBus.getDefault().post(LoadEventResult.canceled(LoadEvent.Type.FOLLOW))
            }
            .doFinally {
                // Resets the guard on completion, error or disposal, so the next loadFollowFeed
                // can run.
                loadDisposable = Disposables.disposed()
            }
            .subscribe(object : CompletableObserver {
                // Stores the live subscription before any result arrives, which arms the guard
                // checked by loadFollowFeed and loadFeed.
                override fun onSubscribe(d: Disposable) {
                    loadDisposable = d
                    EventBus.getDefault().post(LoadEventMessage(LoadEvent.Type.FOLLOW))
                }

                override fun onComplete() {
                    EventBus.getDefault().post(LoadEventResult.success(LoadEvent.Type.FOLLOW, true))
                }

                // Reached after loadTopLinksAndFeed2's doOnError has already cleared the list; ad
                // errors never get here because they are turned into completion.
                override fun onError(e: Throwable) {
                    EventBus.getDefault().post(LoadEventResult.failure(LoadEvent.Type.FOLLOW, e))
                }
            })
    }

    private fun deferAds(isLogIn: Boolean): Completable {
        return loadAdsIfNeeded(isLogIn)
    }

    /**
     * Skips ads for logged-out users, a hidden tab, ads disabled in the feed state, or a guide
     * page; it then returns an already-completed Completable.
     */
    private fun loadAdsIfNeeded(isLogIn: Boolean): Completable {
        if (!isLogIn || !userVisibleHint || followState.isAdDisabled() || followState.getGuideHtml() != null) {
            return Completable.complete()
        }

        // The ad parameter comes from the stored feed state, so it reflects the page-1 response
        // handled just before.
        val adParam = followState.getAdParam().toString()
        val siteId = AdParamsProvider(DomainRegistry.getInstance()).followAdUnitId()
        // Errors are swallowed with onErrorComplete, so a failed ad fetch never fails the feed
        // load; success goes to onAdsLoaded.
        return AdRetriever.instance.retrieve(siteId, adParam)
            .subscribeOn(AppSchedulers.background())
            .observeOn(AppSchedulers.main())
            .doOnSuccess(::onAdsLoaded)
            .ignoreElement()
            .onErrorComplete(ErrorPredicates.always())
    }

    /**
     * Fetches top links and page 1 in parallel with Single.zip; either failing fails the whole
     * step.
     */
    private fun loadTopLinksAndFeed2(isLogIn: Boolean, location: String, userAgent: String): Completable {
        val topLinks = fetchTopLinks2()
        val response = getFollowFeed2(userAgent, location, 1)
        return Single
            .zip(topLinks, response) { t, u -> ResponsePair(t, u) }
            .subscribeOn(AppSchedulers.background())
            .observeOn(AppSchedulers.main())
            .doOnSuccess { pair ->
                val link = pair.first
                val feed = pair.second
                // The stored top links are replaced only when the new response's timestamp
                // differs.
                val topLinkChanged = !link.equalTimeStamp(topLinkResponse)
                if (topLinkChanged) {
                    topLinkResponse = link
                }

                // Logged-out users only get the guide, so the first response is kept as is
                if (!isLogIn && followState.getGuideHtml() == null) {
                    followState.setGuide(feed)
                    followState.setFollowing(false)
                    updateFeed(true)
                    return@doOnSuccess
                }

                // Page 1 is handled again only when it differs from the stored page 1, which
                // avoids rebuilding the list on identical reloads.
                val feedChanged = !followState.isSameResponse(1, feed)
                if (feedChanged) {
                    handleFeedResponse(feed)
                }

                // The list is rebuilt when either source changed, and is scrolled to the top only
                // when the feed changed.
                if (topLinkChanged || feedChanged) {
                    updateFeed(feedChanged)
                }
            }
            .ignoreElement()
            .doOnError { error ->
                followState.setLoadFailed(true)
                // On failure the state and list are emptied so nothing stale stays shown; the
                // error still propagates to the observer.
                followState.clear()
                adapter?.setItems(emptyList(), false)
                refreshView()
            }
    }

    /**
     * Does nothing when the fragment is detached; otherwise the link is recorded as visited before
     * the browser starts.
     */
    fun openLink(link: String) {
        getContext()?.let {
            VisitedList.getInstance().add(VisitedList.toKey(link))
            startActivity(BrowserIntents.createIntent(it, link))
        }
    }

    /**
     * Marks the given link visited only when one is passed, then opens the native theme screen for
     * themeId.
     */
    fun openThemeDetail(link: String?, themeId: String) {
        link?.let {
            VisitedList.getInstance().add(VisitedList.toKey(it))
        }

        ThemeDetailActivity.start(requireActivity(), themeId)
    }

    private val bucketService = DomainRegistry.getInstance().bucketService

    /**
     * For a logged-out user, stores the URL's theme id for handleViaLoginTheme and starts login
     * only while resumed; returns false so the caller stops there.
     */
    private fun ensureLoggedIn(url: String): Boolean {
        if (!loginService.isLoggedIn) {
            followRepository.setViaLoginThemeId(FollowUrlParser(url).getThemeId())
            if (isResumed) {
                loginService.startLogin(requireActivity(), 12, null)
            }
            return false
        }
        return true
    }

    /**
     * URLs without a theme id are ignored; follow and unfollow below share this rule.
     */
    private fun followFromUrl(url: String) {
        FollowUrlParser(url).getThemeId()?.let { followTheme(it) }
    }

    private fun unfollowFromUrl(url: String) {
        FollowUrlParser(url).getThemeId()?.let { unfollowTheme(it) }
    }

    /**
     * Public entry for loading related themes; dropped while a theme-detail load is running.
     */
    fun loadThemeDetail(themeId: String) {
        if (!themeDisposable.isDisposed) {
            return
        }

        getFollowFeedDetail(themeId)
    }

    /**
     * Returns true when the URL was consumed, including when it was blocked by isNavigating or
     * redirected to login; false sends it to the browser.
     */
    private fun handleUrl(parser: FollowUrlParser, url: String): Boolean {
        if (parser.isThemeDetail()) {
            if (isNavigating) return true

            isNavigating = true

            val themeId = parser.getThemeId()

            // The link is null here, so theme detail opens without a visited-list entry.
            openThemeDetail(themeId = themeId, link = null)
            return true
        }

        if (parser.isSearchTheme()) {
            if (isNavigating) {
                return true
            }

            isNavigating = true

            SearchThemeActivity.start(requireActivity(), false)
            return true
        }

        if (parser.isFollow()) {
            // Follow, unfollow and refresh all require login; when logged out, ensureLoggedIn has
            // already saved the theme id and started login.
            if (!ensureLoggedIn(url)) {
                return true
            }

            followFromUrl(url)
            return true
        }

        if (parser.isUnfollow()) {
            if (!ensureLoggedIn(url)) {
                return true
            }

            unfollowFromUrl(url)
            return true
        }

        if (parser.isRefresh()) {
            if (!ensureLoggedIn(url)) {
                return true
            }

            // Scrolling by one pixel before the smooth scroll starts a scroll even when the list
            // is already at the top.
            recyclerView?.scrollBy(0, 1)
            recyclerView?.smoothScrollToPosition(0)
            // Shows only the search-link row while the refresh waits.
            adapter?.setItems(buildLoadingPlaceholder(), true)

            // refreshTask clears the cache and reloads after 2000 ms; onDestroyView cancels it if
            // the view goes first.
            handler.postDelayed(refreshTask, 2000)
            return true
        }

        return false
    }

    /**
     * Follows the theme; success only flags the stream for refresh, so the list updates on the
     * next visible refresh, not right away.
     */
    private fun followTheme(themeId: String) {
        FollowRequestRetriever.getInstance(requireContext())
            .request(
                themeId,
                true,
                object: FollowRequestRetriever.FollowThemeCallback {
                    override fun onStart() {

                    }

                    // The flag is read and cleared in onVisibleRefresh.
                    override fun onSuccess(status: FollowStatus) {
                        DomainRegistry.getInstance()
                            .preferenceRepositories
                            .followStream()
                            .setFollowStreamRefreshNeeded(true)
                    }

                    // Same error handling as onFollowError in the adapter: a titled dialog for
                    // IllegalFollowChangeException, a generic failure otherwise.
                    override fun onError(throwable: Throwable) {
                        val act = activity ?: return
                        if (throwable is IllegalFollowChangeException) {
                            showErrorDialog(
                                act,
                                getString(R.string.follow_list_active_out_of),
                                getString(R.string.follow_list_condition_out_of)
                            )
                            return
                        }
                        showErrorDialog(act, null, getString(R.string.follow_list_active_failure))
                    }
                }
            )
    }

    /**
     * Mirrors followTheme with false as the follow flag; error messages differ and no dialog here
     * has a title.
     */
    private fun unfollowTheme(themeId: String) {
        FollowRequestRetriever.getInstance(requireContext())
            .request(
                themeId,
                false,
                object: FollowRequestRetriever.FollowThemeCallback {
                    override fun onStart() {

                    }

                    override fun onSuccess(status: FollowStatus) {
                        DomainRegistry.getInstance()
                            .preferenceRepositories
                            .followStream()
                            .setFollowStreamRefreshNeeded(true)
                    }

                    override fun onError(throwable: Throwable) {
                        val act = activity ?: return
                        if (throwable is IllegalFollowChangeException) {
                            showErrorDialog(act, null, getString(R.string.follow_list_active_out_of))
                        } else {
                            showErrorDialog(act, null, getString(R.string.follow_settings_cancel_failure))
                        }
                    }
                }
            )
    }

    /**
     * Stores the target position for the next theme-detail result and queues it for removal on the
     * next visible refresh.
     */
    fun setFollowPosition(followPosition: Int) {
        this.followPosition = followPosition
        pendingFollowPositions.add(followPosition)
    }

    /**
     * Only builds the runnable; handleViaLoginTheme posts it.
     */
    private fun scheduleThemeLoad(themeId: String) {
        pendingThemeLoad = Runnable { applyThemeLoad(themeId) }
    }

    /**
     * Clearing the stored id first keeps a later visible refresh from following the same theme
     * again.
     */
    private fun applyThemeLoad(themeId: String) {
        followRepository.setViaLoginThemeId("")
        followTheme(themeId)
        reloadAndLoad()
    }

    /**
     * Resumes a follow that waited for login: an empty stored id means nothing is pending.
     */
    private fun handleViaLoginTheme() {
        val themeId = followRepository.getViaLoginThemeId()
        if (themeId.isEmpty()) {
            return
        }

        // Login did not happen, so the pending theme is dropped and the list redrawn.
        if (!loginService.isLoggedIn) {
            followRepository.setViaLoginThemeId("")
            notifyAdapterChanged()
            return
        }

        // Shows the placeholder list at the top, then follows and reloads after a 2000 ms delay.
        recyclerView?.smoothScrollToPosition(0)
        adapter?.setItems(buildLoadingPlaceholder(), true)
        scheduleThemeLoad(themeId)
        pendingThemeLoad?.let {
            handler.postDelayed(it, 2000)
        }
    }

    private fun reloadAndLoad() {
        reloadFeed()
        loadFollowFeed()
    }

    /**
     * Removes related-theme rows at every queued position, then empties the queue so each is
     * removed once.
     */
    private fun flushPendingItems() {
        adapter?.clearThemeRelated(pendingFollowPositions)
        pendingFollowPositions.clear()
    }

    private fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * The single-row list shown while a delayed reload is pending.
     */
    private fun buildLoadingPlaceholder(): List<Any> {
        return listOf(FollowFeedAdapter.searchLinkMarker)
    }

    /**
     * Resets to an empty feed: the repository cache is cleared asynchronously with errors ignored,
     * the in-memory state is cleared at once, and the list scrolls to the top.
     */
    private fun reloadFeed() {
        disposables.add(
            followRepository
                .clearFollowFeedCache()
                .onErrorComplete(ErrorPredicates.always())
                .subscribe()
        )

        followState.clear()

        recyclerView?.smoothScrollToPosition(0)
    }

    private fun buildUserAgent(): String {
        return WebSettings.getDefaultUserAgent(requireContext())
    }

    /**
     * The JIS location code sent with every feed request.
     */
    private fun buildLocationCode(): String {
        return LocationService(DomainRegistry.getInstance()).jis
    }

    /**
     * Posted by the refresh URL after a delay; clears and reloads the whole feed.
     */
    private val refreshTask = Runnable {
        reloadAndLoad()
    }

    private fun fetchTopLinks2(): Single<Response<TopLink2ndList>> {

        // Without a host the request still succeeds with an empty top-link list, so Single.zip in
        // loadTopLinksAndFeed2 is never starved.
        return host?.topLink2nd() ?: Single.just(
            Response(TopLink2ndList.empty())
        )
    }

    /**
     * Page numbers start at 1; full loads always ask for page 1 and loadFeed asks for the state's
     * next page.
     */
    private fun getFollowFeed2(userAgent: String, locationCode: String, page: Int): Single<Response<FollowFeed>> {

        return followRepository.getFollowFeed(userAgent, locationCode, page)
    }

    /**
     * Skips the dialog when the activity is finishing; the title is set only when one is given.
     */
    private fun showErrorDialog(activity: Activity, title: String?, message: String) {
        if (activity.isFinishing) {
            return
        }

        val subject = AlertDialogBuilder(this)
            .message(message)
            .positiveButton(R.string.button_ok)

        if (title != null) {
            subject.title(title)
        }

        subject.show(AlertDialogFragment::class.java)
    }

    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
    }

    override fun onDialogCancel(requestCode: Int, params: Bundle?) {
    }

    /**
     * Rebuilds the whole list from the state, top links and ads; isUpdateFeed scrolls to the top
     * and is passed on to the adapter.
     */
    private fun updateFeed(isUpdateFeed: Boolean) {

        // A detached fragment has nothing to update.
        if (activity == null) {
            return
        }

        if (isUpdateFeed) {
            recyclerView?.smoothScrollToPosition(0)
        }

        // Only the top links for the Follow category are handed to the adapter.
        topLinkResponse?.body()?.let {
            adapter?.setTopLinks(it.get(StreamCategory.Follow))
        }

        val displayItems = buildDisplayItems()
        adapter?.setItems(displayItems, isUpdateFeed)
        refreshView()
    }

    /**
     * Loads one more page and appends it; each guard below turns the call into a no-op.
     */
    private fun loadFeed(location: String, userAgent: String) {

        // Paging waits until no full load is running, since a full load replaces the pages.
        if (!loadDisposable.isDisposed) {
            return
        }

        if (!pageDisposable.isDisposed) {
            return
        }

        if (followState.isReachedEnd()) {
            return
        }

        // After a failure or a repeated page, paging stops until the next full load clears the
        // flag.
        if (followState.isLoadFailed()) {
            return
        }

        val loadMore = followState.getNextPage()

        getFollowFeed2(userAgent, location, loadMore)
            .subscribeOn(AppSchedulers.background())
            .observeOn(AppSchedulers.main())
            .doFinally {
                // Marks the stored subscription disposed so the isDisposed guard lets the next
                // page through.
                pageDisposable.dispose()
            }
            .subscribe(object: SingleObserver<Response<FollowFeed>> {
            override fun onSuccess(response: Response<FollowFeed>) {
                // A page identical to the stored one is treated as a failure, which stops further
                // paging.
                if (!followState.isSameResponse(loadMore, response)) {
                    followState.addResponse(response, false)
                    followState.setLoadFailed(false)
                } else {
                    followState.setLoadFailed(true)
                }

                // Runs for new and repeated pages alike; it appends items built from the newest
                // stored response.
                applyFeedItems()
            }

                override fun onError(throwable: Throwable) {
                    followState.setLoadFailed(true)
                }

                override fun onSubscribe(d: Disposable) {
                    pageDisposable = d
                }
        })
    }

    /**
     * Builds the rows to append for the newest page: its articles, ads every CONTENT_PAGE_SIZE
     * articles and related-theme rows keyed by absolute position.
     */
    private fun buildFeedItems(): List<Any> {
        val followAdapter = adapter ?: return emptyList()

        val followState = this.followState
        // Holds the number of stored responses, so the next two lines read the newest and the
        // second-newest response.
        val lastResponse = followState.getResponseCount()
        val previousResponse = followState.getResponse(lastResponse - 1)
        val beforeThatResponse = followState.getResponse(followState.getResponseCount() - 2)

        // No newest page, or a page without a body, means nothing is appended.
        val feed = previousResponse?.body() ?: return emptyList()
        return buildList {
            // Related rows are keyed by absolute position: with firstResultPosition 21, article i
            // = 1 looks up key 21.
            val resultStartPosition = feed.firstResultPosition - 1
            // When an earlier page exists, its body's duplicateArticle is applied to the new page;
            // otherwise the new page is used as is.
            val feed2 = beforeThatResponse?.body()?.duplicateArticle(feed) ?: feed
            val articles = feed2.allArticles
            val finalArticle = articles.size
            // Aligns ad spacing with rows already shown: if the adapter reports 3 articles since
            // the last ad, adjust is 4 and ads follow articles 4, 11, 18 of this page.
            val adjust = 7 - followAdapter.countArticlesBeforeAd()
            val related = buildRelatedByPosition()
            val adList = buildAdList()
            // Starting at the count of ads already shown keeps one ad from appearing twice.
            var adIndex = followAdapter.countAds()

            for (i in 1..finalArticle) {
                add(articles[i - 1])
                // An ad follows every CONTENT_PAGE_SIZE articles, continuing from the ads already shown
                if ((i - adjust) % CONTENT_PAGE_SIZE == 0) {
                    if (adList.size > adIndex) {
                        add(adList[adIndex])
                        adIndex++
                    }
                }

                related.get(resultStartPosition + i)?.let { add(it) }
            }
        }
    }

    /**
     * Appends the new rows, redraws the whole list and updates the footer.
     */
    private fun applyFeedItems() {
        val feedItems = buildFeedItems()
        adapter?.addItems(feedItems)
        adapter?.notifyDataSetChanged()
        updateEmptyState()
    }

    /**
     * An ad list with the same timestamp as the stored one causes no redraw.
     */
    private fun onAdsLoaded(ads: Response<AdList>) {
        if (ads.equalTimeStamp(adResponse)) {
            return
        }

        adResponse = ads
        // Redraws without scrolling to the top, since only ads changed.
        updateFeed(false)
    }

    /**
     * Builds the full list for updateFeed: an optional follow-list link, then either the article
     * cards or the guide HTML.
     */
    private fun buildDisplayItems(): List<Any> = buildList {
        if (loginService.isLoggedIn) {
            add(FollowFeedAdapter.followListLinkMarker)
        }

        // Cards are shown when following or when no guide exists; otherwise the guide must be
        // non-null, which makes the !! below hold.
        if (followState.isFollowing() || followState.getGuideHtml() == null) {
            val cardItems = buildCardItems()
            val totalArticles = cardItems.size
            val adList = buildAdList()
            val related = buildRelatedByPosition()
            var adIndex = 0

            for (i in 1..totalArticles) {
                add(cardItems[i - 1])

                // Kotlin's remainder keeps the sign, so only i = 5, 12, 19 and so on give zero: an
                // ad follows the 5th article, then every 7th after it, while ads remain.
                if ((i - 5) % CONTENT_PAGE_SIZE == 0) {
                    if (adList.size > adIndex) {
                        add(adList[adIndex])
                        adIndex++
                    }
                }

                // Related rows are keyed by 1-based article position here, with no page offset.
                related.get(i)?.let { add(it) }
            }
        } else {
            addAll(buildHtmlItem(followState.getGuideHtml()!!))
        }
    }

    private fun buildCardItems() = followState.getArticles().toList()

    /**
     * Empty when no ads are held, including right after handleFeedResponse clears them.
     */
    private fun buildAdList(): List<AdData> {
        return adResponse?.body()?.list?.toList() ?: return emptyList()
    }

    private fun buildHtmlItem(html: String): List<Any> = listOf(
        FollowFeedAdapter.HtmlItem(
            html,
            15
        )
    )

    /**
     * Picks one footer code; the first matching case wins, so a guide page or a failed load takes
     * precedence over the empty and end checks.
     */
    private fun updateEmptyState() {
        val followAdapter = adapter ?: return

        // Counts as missing when top links never arrived or the feed state is empty.
        val hasTopLinkResponse = topLinkResponse != null && !followState.isEmpty()
        val isFeedEmpty = !followAdapter.hasItems()
        // True once the state has reached the last page; that case gets the same code as a guide
        // page.
        val canLoadMore = followState.isReachedEnd()

        when {
            followState.getGuideHtml() != null -> followAdapter.setFooterState(-4)
            followState.isLoadFailed() -> followAdapter.setFooterState(-3)
            !hasTopLinkResponse -> followAdapter.setFooterState(-1)
            isFeedEmpty -> followAdapter.setFooterState(-2)
            canLoadMore -> followAdapter.setFooterState(-4)
            else -> followAdapter.setFooterState(-1)
        }
    }

    /**
     * Full redraw followed by a footer update.
     */
    private fun refreshView() {
        adapter?.notifyDataSetChanged()
        updateEmptyState()
    }

    /**
     * Stores a changed page 1: a body updates the following flag and, when not following, the
     * guide; a missing body marks the load as failed.
     */
    private fun handleFeedResponse(response: Response<FollowFeed>) {
        val feed = response.body()
        if (feed != null) {
            // The full-load path passes true here, while loadFeed's paging path passes false.
            followState.addResponse(response, true)
            followState.setLoadFailed(false)
            followState.setFollowing(feed.isFollowing)

            if (!feed.isFollowing) {
                followState.setGuide(response)
            }
        } else {
            followState.setLoadFailed(true)
        }

        // Drops the held ads whatever the outcome, so the list shows none until a new ad response
        // is stored.
        adResponse = null
    }

    /**
     * Indexes related-theme items by their position field; a later item with the same position
     * replaces the earlier one.
     */
    private fun buildRelatedByPosition(): SparseArrayCompat<ThemeArticleRelated> {
        val result = SparseArrayCompat<ThemeArticleRelated>()
        for (related in followState.getRelatedArticles()) {
            result.put(related.position, related)
        }
        return result
    }

    /**
     * Loads page 1 of a theme's detail; on success with related themes, the adapter inserts them
     * at followPosition, and errors are ignored.
     */
    private fun getFollowFeedDetail(themeId: String) {
        val params = followRepository
            .loadThemeDetail(themeId, 1, WebSettings.getDefaultUserAgent(context))
            .subscribeOn(AppSchedulers.background())
            .observeOn(AppSchedulers.main())
            .doFinally {
                // Marks the guard disposed so loadThemeDetail accepts the next request.
                themeDisposable.dispose()
            }

        params.subscribe(object: SingleObserver<FollowDetail> {
            override fun onSuccess(response: FollowDetail) {
                if (response.relatedThemes.themeRelatedList.isNotEmpty()) {
                    adapter?.updateThemeRelated(followPosition, FollowThemeRelated(response.relatedThemes, followPosition, true, true))
                }
            }

            override fun onError(throwable: Throwable) {
            }

            override fun onSubscribe(d: Disposable) {
                themeDisposable = d
            }
        })
    }
    companion object {

        /**
         * Ad spacing, in articles, used by both list builders.
         */
        private const val CONTENT_PAGE_SIZE = 7
    }

    /**
     * Names the zipped pair of top-link and feed responses built in loadTopLinksAndFeed2.
     */
    private class ResponsePair(
        first: Response<TopLink2ndList>,
        second: Response<FollowFeed>
    ) : ValuePair<Response<TopLink2ndList>, Response<FollowFeed>>(first, second)

    /**
     * Opens a native article screen and returns true, or returns false so the caller falls back to
     * the browser; the article-detail check runs before the pacific check.
     */
    private fun openArticleDetail(article: FollowFeedArticle): Boolean {
        return when {
            // This branch also passes the article id as the related content id, which the pacific
            // branch does not.
            isArticleDetail(article) -> {
                VisitedList.getInstance().add(VisitedList.toKey(article.getUrl()))

                val ctx = requireContext()
                val contentId = article.getShannonParam().contentId
                val serviceId = article.getShannonParam().serviceId
                val relatedContentId = article.getId()

                startActivity(
                    ArticleDetailActivity.createIntent(
                        ctx,
                        contentId,
                        serviceId,
                        relatedContentId,
                        StayingTimeLog.Origin.FOLLOW_TAB.value,
                        true,
                        null
                    )
                )
                true
            }
            isPacific(article) -> {
                VisitedList.getInstance().add(VisitedList.toKey(article.getUrl()))

                val ctx = requireContext()
                val contentId = article.getShannonParam().contentId
                val serviceId = article.getShannonParam().serviceId

                startActivity(
                    ArticleDetailActivity.createIntent(
                        ctx,
                        contentId,
                        serviceId,
                        StayingTimeLog.Origin.FOLLOW_TAB.value
                    )
                )
                true
            }
            else -> false
        }
    }

    /**
     * Screen for the logger, taken from the holder bound in onAttach.
     */
    override fun getScreen(): FollowScreen {
        return screenHolder.screen
    }
}
