/*
 * Drives the local stream screen. Each refresh fetches seven sources in parallel: top links, local
 * tools, a Quriosity timeline, a video decision, follow detail, local top links and Luigi. It
 * keeps only the parts that changed, then fetches ads and pushes everything to LocalView. State
 * shared across refreshes lives in the nullable Response fields and in QuriosityResponseManager,
 * and rendering happens only when something was replaced. The disposable field doubles as a busy
 * flag: refresh is skipped while it is live, and onRefreshComplete disposes it. RefreshEvent is
 * handled only between onResume, which registers with the EventBus, and onPause, which
 * unregisters.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import android.content.Context
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.stream.LocalService
import jp.co.weltalin.android.yjtop.application.stream.QuriosityService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.FollowDetail
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.LocalToolContents
import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.domain.model.Quriosity
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TopLink2ndList
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SettingPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.StreamPreferenceRepository
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.network.api.request.QuriosityRequestBuilder
import jp.co.weltalin.android.yjtop.stream2.StreamFragmentListener
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleCreator
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityResponseManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Predicate
import jp.co.weltalin.android.yjtop.application.bcookie.BcookieLoader
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Tuple7
import jp.co.weltalin.android.yjtop.domain.stream.StreamStateHolder
import jp.co.weltalin.android.yjtop.domain.util.AppUrls
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.domain.util.ErrorPredicates
import jp.co.weltalin.android.yjtop.stream2.quriosity.NetworkStatus
import jp.co.weltalin.android.yjtop.video.VideoDecisionRepository

/**
 * disposable and disposablePageNext default to already-disposed instances, so the busy check in
 * refresh lets the first refresh through.
 */
class LocalPresenter(
    private val view: LocalView,
    private val context: Context,
    private val settingTab: StreamTabs.SettingTab,
    private val streamFragmentListener: StreamFragmentListener,
    private val localService: LocalService,
    private val quriosityService: QuriosityService,
    private val bucketService: BucketService,
    private val adRetriever: AdRetriever,
    private val loginService: LoginService,
    private val videoDecisionRepository: VideoDecisionRepository,
    private val streamRequestCheckWrapper: NetworkStatus,
    private val streamStateHolder: StreamStateHolder,
    private val streamPreferenceRepository: StreamPreferenceRepository,
    private val eventBus: EventBus = EventBus.getDefault(),
    private val quriosityResponseManager: QuriosityResponseManager = QuriosityResponseManager(),
    private var disposable: Disposable = Disposables.disposed(),
    private var disposablePageNext: Disposable = Disposables.disposed(),
    private val clock: Clock = Clock(),
    private val predicate: Predicate<Throwable> = ErrorPredicates.defaultPredicate(),
    private val settingPreferenceRepository: SettingPreferenceRepository,
    private val screenSizeService: ScreenSizeService,
    private val eiCookieProvider: BcookieLoader = BcookieLoader(DomainRegistry.getInstance()),
    private val quriosityArticleCreator: QuriosityArticleCreator = QuriosityArticleCreator()
) : StreamPresenter {

    private val category: StreamCategory = StreamCategory.Local
    private val loadType: LoadEvent.Type = LoadEvent.Type.STREAM
    /**
     * Read once at construction and sent as the contents key of every Quriosity request.
     */
    private val streamKey: String = localService.contentsKey

    /**
     * Starts true and is afterwards kept equal to the inverse of the video decision result by the
     * comparison in getRefreshCompletable.
     */
    private var firstLoad: Boolean = true

    /**
     * Each cached response stays null until the first successful refresh, and renderView skips
     * null parts. Each is replaced only when the new response's timestamp or body differs.
     */
    private var topLinks: Response<TopLink2ndList>? = null
    private var toolContents: Response<LocalToolContents>? = null
    private var followDetail: Response<FollowDetail>? = null
    private var topLinkList: Response<ArrayList<TopLink>>? = null
    private var luigi: Response<Luigi>? = null
    /**
     * Set to null whenever the timeline or follow detail changes, so ads from the previous content
     * are not rendered before refreshAdCompletable loads new ones.
     */
    var adList: Response<AdList>? = null

    /**
     * The manager's first request time as a string, passed to the ad retriever alongside the ad
     * unit id.
     */
    private val quriosityId: String
        get() = quriosityResponseManager.firstRequestTime().toString()

    private fun fetchFollowDetail(): Single<Response<FollowDetail>> {
        return localService
            .getFollowDetail("0dcd3175b53f4a054344", 1)
    }

    private fun fetchLocalTools(): Single<Response<LocalToolContents>> {
        return localService.getLocalToolContents(AppUrls.localToolUrl())
    }

    /**
     * The inner subscribeOn is closest to the source, so the outer io scheduler in the zip does
     * not move this call off the main scheduler.
     */
    private fun fetchVideoDecision(): Single<Boolean> {
        return videoDecisionRepository
            .isNonTargetDevice(context)
            .subscribeOn(AppSchedulers.main())
    }

    /**
     * Null when logged out, which is what shouldShowInfo receives in that case.
     */
    private val loggedInId: String?
        get() = if (loginService.isLoggedIn) loginService.getYid2() else null

    private fun fetchQuriosity(firstRequestTime: Long, forceRefresh: Boolean): Single<Response<Quriosity>> {
        val request = QuriosityRequestBuilder()
            .setTabId(settingTab.id)
            .setFirstRequestTime(firstRequestTime)
            .setContentsKey(streamKey)
            .setBuckets(bucketService.activeBuckets())
            .setLocal(true)
        // onErrorReturn wraps a failure in a Response so this Single still succeeds and one
        // failing timeline request cannot fail the whole zip.
        return quriosityService
            .getQuriosity(eiCookieProvider.getBcookie(), request, forceRefresh)
            .onErrorReturn { Response<Quriosity>(it) }
    }

    /**
     * A getter, so every access builds a new Completable. Because refresh chains it with andThen,
     * the flatMap condition is evaluated only after the data refresh has updated the manager and
     * followDetail.
     */
    private val refreshAdCompletable: Completable
        get() = quriosityResponseManager
            .let { Maybe.just(it) }
            .flatMap { manager ->
                when {
                    // Ads are requested only for an active view that has timeline contents or
                    // follow articles. For example, with no contents and an empty follow list the
                    // Maybe is empty, no request is made, and adList stays as it is.
                    view.isActive() && (!manager.isNoContents() || !isFollowArticlesEmpty()) -> {
                        adRetriever
                            .retrieve(
                                settingTab.adUnitId,
                                quriosityId
                            )
                            .toMaybe()
                    }
                    else -> Maybe.empty()
                }
            }
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.main())
            .doOnSuccess { response ->
                if (!response.equalTimeStamp(adList)) {
                    // Replaced and rendered only when the timestamp differs, so identical ad
                    // responses cause no redraw.
                    adList = response
                    renderView()
                }
            }
            .ignoreElement()
            .onErrorComplete(predicate)

    /**
     * Single.zip emits only after all seven sources succeed. Results are observed on main, so
     * doOnSuccess mutates fields on the main thread, and isChanged gathers every change into at
     * most one renderView call.
     */
    private fun getRefreshCompletable(forceRefresh: Boolean): Completable {
        val topLinks2nd = fetchTopLink2ndStream()
        val tools = fetchLocalTools()
        val quriosity = fetchQuriosity(clock.now(), forceRefresh)
        val videoDecision = fetchVideoDecision()
        val detail = fetchFollowDetail()
        val localTopLinks = localService.getLocalTopLinks()
        val luigi = localService.getLuigi(forceRefresh)
        return Single.zip(
            topLinks2nd,
            tools,
            quriosity,
            videoDecision,
            detail,
            localTopLinks,
            luigi,
            { a: Response<TopLink2ndList>, b: Response<LocalToolContents>, c: Response<Quriosity>, d: Boolean, e: Response<FollowDetail>, f: Response<ArrayList<TopLink>>, g: Response<Luigi> -> Tuple7(a, b, c, d, e, f, g)
            })
            .subscribeOn(AppSchedulers.io()).observeOn(AppSchedulers.main())
            .doOnSuccess { tuple ->
                val (topLinkResponse, toolResponse, quriosity, isExternal, detail, localTopLinks, luigi) = tuple
                var isChanged = false

                // True when the new response differs from stored page 0 and at least one of them
                // has a body. Stored null with new body null gives false and falls through to the
                // else-if branch instead.
                val hasNewQuriosity = !quriosityResponseManager.equalsResponse(0, quriosity) && (quriosityResponseManager.getResponse(0) != null || quriosity.body() != null)
                if (hasNewQuriosity) {
                    when {
                        quriosity.body() != null -> {
                            // A non-empty response is stored and clears the no-contents flag. An
                            // empty one empties the manager and sets the flag, which
                            // updateErrorState and refreshAdCompletable both read.
                            quriosityResponseManager.add(quriosity, true)
                            quriosityResponseManager.setNoContents(false)
                        }
                        else -> {
                            quriosityResponseManager.clear()
                            quriosityResponseManager.setNoContents(true)
                        }
                    }
                    // Clearing ads here forces refreshAdCompletable's timestamp check to accept
                    // the next ad response.
                    adList = null
                    isChanged = true
                } else if (quriosity.body() == null && quriosityResponseManager.getResponse(0) == null) {
                    // An empty response matching the stored empty timeline still has no contents.
                    quriosityResponseManager.setNoContents(true)
                }

                if (!topLinkResponse.equalTimeStamp(topLinks)) {
                    topLinks = topLinkResponse
                    isChanged = true
                }
                if (!localTopLinks.equalTimeStamp(topLinkList)) {
                    topLinkList = localTopLinks
                    isChanged = true
                }

                // When firstLoad is true and isExternal is true, firstLoad becomes false. When
                // firstLoad is false and isExternal is false, it becomes true. Otherwise nothing
                // changes and no render is triggered.
                if (firstLoad == isExternal) {
                    firstLoad = !isExternal
                    isChanged = true
                }

                val isUpdateFollowDetail = !detail.equalTimeStamp(followDetail)
                if (isUpdateFollowDetail) {
                    followDetail = detail
                    adList = null
                    isChanged = true
                }

                // Unlike the other parts, this compares bodies with equals rather than timestamps.
                // It also replaces the tool contents unconditionally when none are cached or the
                // timeline or follow detail changed.
                if (toolContents == null || hasNewQuriosity || isUpdateFollowDetail || toolContents?.body() != toolResponse.body()) {
                    toolContents = toolResponse
                    isChanged = true
                }

                if (!luigi.equalTimeStamp(this@LocalPresenter.luigi)) {
                    this@LocalPresenter.luigi = luigi
                    isChanged = true
                }

                if (isChanged) {
                    // The flag marks the timeline as updated only when the Quriosity response or
                    // follow detail changed, not for link, tool or Luigi changes.
                    renderView(hasNewQuriosity || isUpdateFollowDetail)
                }
            }
            .ignoreElement()
            .onErrorComplete(predicate)
    }

    private fun fetchTopLink2ndStream(): Single<Response<TopLink2ndList>> {
        return streamFragmentListener.topLink2nd()
    }

    // True when there is no follow detail or it has no articles to display
    private fun isFollowArticlesEmpty(): Boolean {
        if (followDetail != null && followDetail?.body() != null) {
            val detail: FollowDetail? = followDetail?.body()
            val articles: List<FollowFeedArticle>? = detail?.displayArticles
            // A null article list counts as empty, just like a missing follow detail.
            return articles == null || articles.isEmpty()
        }
        return true
    }

    private fun refresh(forceRefresh: Boolean) {
        // While a refresh is in flight, any further refresh request is dropped, including a forced
        // one from a RefreshEvent.
        if (!disposable.isDisposed) {
            return
        }

        // The no-contents flag is reset before every refresh. It is set again if the Quriosity
        // response is empty.
        quriosityResponseManager.setNoContents(false)

        // Ads load after the data refresh, and doFinally runs on completion, error or disposal, so
        // the busy flag is always released.
        getRefreshCompletable(forceRefresh)
            .andThen(refreshAdCompletable)
            .doFinally { onRefreshComplete() }
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {
                    // Stored in onSubscribe so the busy check sees a live disposable from the
                    // moment the chain starts until doFinally disposes it.
                    disposable = d
                    eventBus.post(LoadEventMessage(loadType))
                }

                override fun onComplete() {
                    eventBus.post(LoadEventResult.success(loadType, true))
                }

                override fun onError(e: Throwable) {
                    eventBus.post(LoadEventResult.failure(loadType, e))
                }
            })
    }

    /**
     * doFinally runs after the terminal signal reaches the observer, so this canceled event is
     * posted after the success or failure event.
     */
    private fun onRefreshComplete() {
        disposable.dispose()
        eventBus.post(LoadEventResult.canceled(loadType))
    }

    /**
     * Pushes every cached part to the view after filtering disliked items. Null parts are skipped,
     * so the view keeps whatever it last received for them.
     */
    private fun renderView(isUpdatedTimeline: Boolean = false) = with(view) {
        val articles = quriosityArticleCreator.excludeDislikeItems(quriosityResponseManager.articles)
        val sideKickArticles = quriosityArticleCreator.excludeDislikeItems(quriosityResponseManager.getSideKickArticles())
        setTimelineState(
            articles.isNotEmpty(),
            streamPreferenceRepository.shouldShowInfo(loggedInId),
            quriosityResponseManager.latest().info
        )
        topLinks?.body()?.let { links -> setTopLinks(links[category]) }
        topLinkList?.body()?.let { setLocalTopLinks(it) }
        toolContents?.let { setLocalToolContents(it) }
        setSideKickArticles(sideKickArticles)
        setArticles(articles)
        setFirstLoad(firstLoad)
        followDetail?.body()?.displayArticles?.let { details ->
            val items = if (details.isEmpty()) null else details
            items?.let { setFollowArticles(it) }
        }
        luigi?.body()?.let { item ->
            setLuigi(item)
        }
        adList?.body()?.list?.let { setAds(it) }
        setTimelineUpdated(isUpdatedTimeline)
        updateErrorState()

        // onTimelineUpdated runs only after the full view state above has been set.
        if (isUpdatedTimeline) {
             onTimelineUpdated()
        }
    }

    /**
     * The load state depends on whether the timeline has an error or no contents, and on whether
     * follow articles exist. For example, a timeline with no contents but with follow articles
     * still takes the first branch.
     */
    private fun updateErrorState() {
        val isEmptyOrError = quriosityResponseManager.hasError() || quriosityResponseManager.isNoContents()
        val isEnd = quriosityResponseManager.isLastPage()
        when {
            !isEmptyOrError || !isFollowArticlesEmpty() -> {
                when {
                    isEnd -> {
                        view.setLoadState(-4)
                    }
                    else -> view.setLoadState(-4)
                }
            }
            isEnd -> {
                view.setLoadState(-3)
            }
            else -> {
                view.setLoadState(-3)
            }
        }
    }

    /**
     * Delivered on the main thread while registered, meaning between onResume and onPause. It
     * always asks for a forced refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        if (view.isActive()) {
            refresh(true)
        }
    }

    override fun dispose() {
        disposable.dispose()
        disposablePageNext.dispose()
    }

    /**
     * Prefixes the tab's ultId with "st_".
     */
    override val screenId: String
        get() = "st_" + settingTab.ultId

    /**
     * With toolContents null, the next refresh stores the tool response unconditionally and
     * renders.
     */
    override fun clearToolContents() {
        toolContents = null
    }

    /**
     * No refresh and no loading indicator when the network status reports unavailable. This
     * refresh is not forced.
     */
    override fun onStart() {
        if (streamRequestCheckWrapper.isAvailable()) {
            view.showLoading()
            refresh(false)
        }
    }

    override fun onPause() {
        // Pairs with the registration in onResume, so RefreshEvent is ignored while paused.
        eventBus.unregister(this)
    }

    override fun onResume() {
        eventBus.register(this)

        if (streamRequestCheckWrapper.shouldRefresh()) {
            // Forced only when the state holder flagged this category, and the flag is cleared
            // right after the call.
            refresh(streamStateHolder.needsRefresh(category))
            streamStateHolder.setNeedsRefresh(category, false)
        }

        // The user's font size applies only when the view enables it; otherwise DEFAULT is used.
        view.setFontSize(
            when {
                view.isFontSizeEnabled() -> settingPreferenceRepository.getFontSizeType()
                else -> FontSizeType.DEFAULT
            },
            screenSizeService.isTablet()
        )
    }
}
