/*
 * Drives the All stream tab: it loads topics, top links, the recommended article feed, cross-use
 * modules, follow-stock, trend ranking and several ad slots with RxJava, keeps the latest response
 * of each in fields, and redraws the whole list through updateView whenever any of them changes.
 * load() runs one sequential chain of steps (topics, first feed page with its side modules, trend
 * ranking, first ads). Further feed and ad pages are appended by loadNextPage when the adapter
 * asks for them. Most responses replace the stored ones only when their timestamp differs, so
 * repeated or cached answers cause no redraw. The adapter listener routes taps to the view, to
 * logging and to the tab appeal, video and tab-opening helpers, which share the same state.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.ads.AdParamsProvider
import jp.co.weltalin.android.yjtop.application.ads.GoogleAdService
import jp.co.weltalin.android.yjtop.domain.analysis.FirebaseService
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.common.AppContextProvider
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.application.bcookie.BcookieLoader
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import org.greenrobot.eventbus.EventBus
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Function4
import io.reactivex.functions.Function7
import io.reactivex.functions.Predicate
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.DebugLog
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.stream.FollowStockService
import jp.co.weltalin.android.yjtop.application.stream.TrendRankingService
import jp.co.weltalin.android.yjtop.application.stream.QuriosityService
import jp.co.weltalin.android.yjtop.application.stream.StreamTabsService
import jp.co.weltalin.android.yjtop.common.location.DeviceLocationSetting
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.adjust.AdjustService
import jp.co.weltalin.android.yjtop.domain.analysis.FirebaseEvent
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.bucket.AllTabAdSlotVariationBucket
import jp.co.weltalin.android.yjtop.domain.bucket.AllTabSwipeBackAdBucket
import jp.co.weltalin.android.yjtop.domain.bucket.CarouselAdDisplaysTestBucket
import jp.co.weltalin.android.yjtop.domain.bucket.ExternalContentsBucket
import jp.co.weltalin.android.yjtop.domain.bucket.RelocationAutopiPhase11Bucket
import jp.co.weltalin.android.yjtop.domain.bucket.SearchThemeDetailBucket
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.debug.FeatureFlag
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.Campaign
import jp.co.weltalin.android.yjtop.domain.model.CampaignList
import jp.co.weltalin.android.yjtop.domain.model.FollowStock
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryArticle
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryEdit
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntrySportsGameDetail
import jp.co.weltalin.android.yjtop.domain.model.GoogleAd
import jp.co.weltalin.android.yjtop.domain.model.Quriosity
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.domain.model.StbCoupon
import jp.co.weltalin.android.yjtop.domain.model.StbXreco
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TopLink2ndList
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.domain.model.flag.TabAppealInfo
import jp.co.weltalin.android.yjtop.domain.model.flag.TabAppealInfoManager
import jp.co.weltalin.android.yjtop.domain.model.Tuple4
import jp.co.weltalin.android.yjtop.domain.model.Tuple7
import jp.co.weltalin.android.yjtop.home.StreamTabSource
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import jp.co.weltalin.android.yjtop.shannon.DetailVideo
import jp.co.weltalin.android.yjtop.pacific.TimeLogHolder
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import jp.co.weltalin.android.yjtop.servicelogger.event.ServiceLogEvents
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all.AllScreen
import jp.co.weltalin.android.yjtop.stream2.video.QuriosityVideoInfo
import jp.co.weltalin.android.yjtop.video.VideoEventListener
import jp.co.weltalin.android.yjtop.video.VideoManager
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.video.VideoPlayInfo
import jp.co.weltalin.android.yjtop.video.VideoPlayerView
import jp.co.weltalin.shared.data.debugsettings.DebugSettingsRepository
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.stream2.OptimizedContentChecker
import jp.co.weltalin.android.yjtop.video.PlayerStateListener
import jp.co.weltalin.android.yjtop.video.YmlvErrorData
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DislikePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.StreamPreferenceRepository
import jp.co.weltalin.android.yjtop.stream2.quriosity.DetailVideoChecker
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityResponseManager
import jp.co.weltalin.android.yjtop.stream2.quriosity.YdnResponseManager
import jp.co.weltalin.android.yjtop.network.api.request.QuriosityRequestBuilder
import jp.co.weltalin.android.yjtop.domain.util.ErrorPredicates
import jp.co.weltalin.android.yjtop.common.url.LinkParser
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.stream2.StreamFragmentListener
import jp.co.weltalin.android.yjtop.stream2.StreamTabMapper
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.stream2.topics.TopicsClickLogger
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.video.VideoAdData
import jp.co.weltalin.android.yjtop.video.VideoDecisionRepository

/**
 * Presenter behind AllView. Services not passed in default to instances from DomainRegistry. The
 * three load disposables start as already-disposed handles, so the isDisposed guards in load and
 * loadNextPage let the first calls through. Most state lives in the private fields below, and
 * updateView reads all of it on every redraw.
 */
class AllPresenter(
        private val view: AllView,
        private val serviceLogger: ServiceLogger2<AllScreen>,
        private val streamFragmentListener: StreamFragmentListener,
        private val videoDecisionRepository: VideoDecisionRepository,
        private val quriosityService: QuriosityService,
        private val followStockService: FollowStockService,
        private val streamPreferenceRepository: StreamPreferenceRepository,
        private val bucketService: BucketService,
        private val locationService: LocationService,
        private val memoryCache: DiskCache2,
        private val crossUseListener: CrossUseListener,
        private val adUnitIdService: AdParamsProvider,
        private val adRetriever: AdRetriever,
        private val googleAdService: GoogleAdService,
        private val loginService: LoginService,
        private val streamTabsService: StreamTabsService = StreamTabsService(),
        private val screenSizeService: ScreenSizeService = DomainRegistry.getInstance().screenSizeService,
        private val adjustService: AdjustService = DomainRegistry.getInstance().adjustService,
        private val firebaseService: FirebaseService = DomainRegistry.getInstance().firebaseService,
        private val yjUserActionLogger: UserActionLogger = DomainRegistry.getInstance().getUserActionLogger(),
        private val contextWrapper: AppContextProvider,
        private val quriosityResponseManager: QuriosityResponseManager = QuriosityResponseManager(),
        private val ydnResponseManager: YdnResponseManager = YdnResponseManager(),
        private var disposable: Disposable = Disposables.disposed(),
        private var disposablePageNext: Disposable = Disposables.disposed(),
        private var disposableStreamTabs: Disposable? = Disposables.disposed(),
        private val clock: Clock = Clock(),
        private val predicate: Predicate<Throwable> = ErrorPredicates.defaultPredicate(),
        private val tabAppealInfoManager: TabAppealInfoManager = TabAppealInfoManager.instance,
        private val tabEditLauncher: LinkParser = LinkParser(),
        private val eiCookieProvider: BcookieLoader = BcookieLoader(DomainRegistry.getInstance()),
        private val topicsAdRetriever: TopicsAdRetriever = TopicsAdRetriever(),
        private val dislikePreferenceRepository: DislikePreferenceRepository =
                DomainRegistry.getInstance().preferenceRepositories.dislike(),
        private val debugSettingsRepository: DebugSettingsRepository,
        private val trendRankingService: TrendRankingService = TrendRankingService(DomainRegistry.getInstance())
) : AllPresenterInterface {

    // Latest topics answer. It is replaced when its timestamp differs or when the view's screen
    // count changes (see updateTopics).
    private var topicsResponse: TopicsResponse? = null
    // Screen count seen with the stored topicsResponse. A change forces a topics redraw even when
    // the timestamp is the same.
    private var lastScreenCount: Int = 0
    // Latest top-link answer. Together with topicsResponse and the feed manager, it decides in
    // updateFooter whether the reload footer shows.
    private var topLink2ndResponse: TopLink2ndResponse? = null
    // The following cross-use, follow-stock and ad responses are each replaced only when a new
    // response's timestamp differs from the stored one.
    private var campaignResponse: Response<CampaignList>? = null
    private var stbXrecoResponse: Response<StbXreco>? = null
    private var stbCouponResponse: Response<StbCoupon>? = null
    private var stbXrecoResponse2: Response<StbXreco>? = null
    private var stbCouponResponse2: Response<StbCoupon>? = null
    private var followStockResponse: Response<FollowStock>? = null
    private var adResponse: Response<AdList>? = null
    // Ad shown in place of missing stb contents. When an stb body is present, the fetch is skipped
    // and this holds an empty Response.
    private var tabAdResponse: Response<AdList>? = null
    // Slot-variation ad. It is stored only while the slot-variation test bucket is active on a
    // screen that is not large.
    private var slotVariationAdResponse: Response<AdList>? = null
    private var googleAdResponse: Response<List<GoogleAd>>? = null
    // Set in requestFirstPage from the device check before the feed parameters are built.
    // createQuriosityParams passes it as the video target flag.
    private var isTargetDevice: Boolean = false
    // Appeal currently drawn, or null when it is hidden, disabled or its show limit has been
    // reached.
    private var tabAppealInfo: TabAppealInfo? = null
    private var resumeDisposable: Disposable? = null
    // Shown and reported flags. Together they make sure the show count is incremented at most once
    // per appeal change, and only while the tab is visible.
    private var isTabAppealShown: Boolean = false
    private var isTabAppealReported: Boolean = false
    // Set by updateView when a newly appended page holds a disliked article. The load and
    // next-page finally blocks then ask the view to remove disliked contents.
    private var isLastPage: Boolean = false
    // Swipe-back ad loaded on resume. updateView drops it whenever the feed itself is replaced.
    private var swipeBackAdResponse: Response<AdList>? = null
    private var currentVideoContentsId: String? = null
    // Detail video that was last opened. onDetailVideoResult falls back to it when the result
    // Intent is null, then clears it.
    private var pendingDetailVideo: DetailVideo? = null
    // Last value passed to setUserVisible. The appeal show count is only incremented while this is
    // true.
    private var isVisible: Boolean = false

    // Built while the object is constructed, before the init block runs. It is the same listener
    // that the adapter and provideVideoController hand out.
    private var videoController: VideoEventListener = createVideoController()

    init {
        // Runs after the properties above have been initialised, because initialisers and init
        // blocks run in the order they are written.
        quriosityService.setEnabled(true)
    }

    // True when autoplay and video item registration are on. onFirstPageLoaded recomputes it as
    // "not from push and target device".
    private var isInitialLoad: Boolean = true
    // Articles and digests kept by the presenter. They are cleared and refilled from the manager
    // when a new first page arrives; later pages append only articles.
    private var quriosityArticles: MutableList<QuriosityArticle> = mutableListOf()
    private var quriosityDigests: MutableList<QuriosityDigest> = mutableListOf()

    // Yid2 while logged in, otherwise null. The feed and follow-stock last-visited times are
    // stored per this id.
    private fun loginId(): String? = when {
        loginService.isLoggedIn -> loginService.getYid2()
        else -> null
    }

    // A limit of 0 means no limit. For example, limitedViewCount 3 gives 3 shows, and 0 gives
    // Int.MAX_VALUE.
    private val TabAppealInfo.maxShowCount: Int
        get() = if (limitedViewCount == 0) Int.MAX_VALUE else limitedViewCount

    // Builds the adapter with the listener from createAdapterListener, so every row callback ends
    // in this presenter.
    override fun createAdapter(): AllAdapter {
        return AllAdapter(contextWrapper.context(), serviceLogger, createAdapterListener())
    }

    // Full reload. Topics, first feed page, trend ranking and first ads run in sequence. Each step
    // is meant to complete on a matching error, so later steps still run. onLoggedIn calls this
    // with forceRefresh true.
    override fun load(forceRefresh: Boolean, isFromPush: Boolean) {
        // A reload that is still running blocks a new one. onLoadFinally disposes the handle,
        // which lets the next call through.
        if (!disposable.isDisposed) {
            return
        }

        // The step Completables are built right away, so loadQuriosity reads the clock and
        // last-visited time at call time. loadAds defers its request until it is subscribed, which
        // is after the feed step has finished.
        loadTopics(forceRefresh)
                .andThen(loadQuriosity(forceRefresh, isFromPush))
                .andThen(loadTrendRanking(forceRefresh))
                .andThen(loadAds())
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doFinally { onLoadFinally() }
                .subscribe(object : CompletableObserver {
                    // Success is posted to EventBus only when the whole chain completes.
                    override fun onComplete() {
                        EventBus.getDefault().post(LoadEventResult.success(LoadEvent.Type.STREAM_ALL, true))
                    }

                    // Nothing is posted here. doFinally still posts the canceled result and resets
                    // the handle.
                    override fun onError(e: Throwable) {
                    }

                    // Keeping the handle makes the load guard and loadNextPage see a load in
                    // progress. The start message is posted at subscription time.
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        EventBus.getDefault().post(LoadEventMessage(LoadEvent.Type.STREAM_ALL))
                    }
                })
    }

    // The trend ranking row's answer (in its experiment's bucket; else none) replaces the row's; a failure leaves it.
    private fun loadTrendRanking(forceRefresh: Boolean): Completable =
        trendRankingService.getTrendRanking(forceRefresh)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .doOnSuccess { response -> view.setTrendRanking(response.body()?.takeIf { it.isValid }) }
            .ignoreElement()
            .onErrorComplete()

    // doFinally runs after onComplete or onError, or when the chain is disposed. Because of that,
    // the canceled result is posted at every end, after the success result when there is one.
    private fun onLoadFinally() {
        disposable.dispose()

        // isLastPage is set in updateView when a freshly appended page contains disliked articles.
        if (isLastPage) {
            view.removeDislikedContents()
        }

        EventBus.getDefault().post(LoadEventResult.canceled(LoadEvent.Type.STREAM_ALL))
    }

    // The error flag blocks loadNextPage. Clearing it lets the next page request run again.
    override fun clearError() {
        quriosityResponseManager.setError(false)
    }

    // Removes the cached first-page ad entry without waiting for the result. It also calls destroy
    // on each held Google native ad before dropping the list.
    override fun clearAds() {
        memoryCache.remove(firstRequestKey()).subscribe()
        googleAdResponse?.body()?.forEach { it.nativeAd?.destroy() }
        googleAdResponse = null
    }

    // Pauses all players only when the host reports the tab as hidden and the time-log monitor has
    // no active entries. A null host never pauses.
    override fun stopVideoIfNeeded(moduleHostStatus: StreamTabSource?, monitor: TimeLogHolder) {
        if (moduleHostStatus != null && !moduleHostStatus.isTabVisible && monitor.activeCount() <= 0) {
            videoController.pauseAll()
        }
    }

    // Restores the list player after the detail screen returns. It reads the video and play state
    // from the Intent extras "detail_video" and "playing".
    override fun onDetailVideoResult(data: Intent?) {
        val video: DetailVideo?
        var playing = false

        // With no Intent, the stored pending video is restored with playing false, so its row ends
        // up paused.
        if (data == null) {
            video = pendingDetailVideo
        } else {
            video = data.getSerializableExtra("detail_video") as DetailVideo?
            playing = data.getBooleanExtra("playing", false)
        }

        // Clearing the pending video means a second null result does nothing.
        if (video != null) {
            restoreVideoPlaying(video, playing)

            pendingDetailVideo = null
        }
    }

    // Reaching the visible state can complete an appeal that was already marked shown, which then
    // increments its show count.
    override fun setUserVisible(value: Boolean) {
        isVisible = value
        sendTabAppealShownIfNeeded()
    }

    // Stops the appeal subscription and any tab lookup that is still running. onResume subscribes
    // to the appeal again.
    override fun onPause() {
        resumeDisposable?.dispose()
        disposableStreamTabs?.dispose()
    }

    // Subscribes to the stored tab appeal value and resets the current video id. It may also
    // request a swipe-back ad.
    override fun onResume() {
        resumeDisposable = tabAppealInfoManager
                .storedValue
                .observeOn(AppSchedulers.mainThread())
                .subscribe { onTabAppealValue(it) }

        currentVideoContentsId = null

        // The swipe-back ad is only fetched when both test buckets are active, the screen is not
        // large and the view allows it. Failures clear the view's swipe-back ads.
        if (bucketService.isActive(AllTabSwipeBackAdBucket.TEST)
                && bucketService.isActive(RelocationAutopiPhase11Bucket.TEST_D)
                && !screenSizeService.isLargeScreen()
                && view.isSwipeBackAdEnabled()) {
            requestSwipeBackAd()
                    .observeOn(AppSchedulers.mainThread())
                    .doOnSuccess { onSwipeBackAdLoaded(it) }
                    .doOnError { onSwipeBackAdError(it) }
                    .subscribe({ }, { })
        }
    }

    // Redraws without replacing the feed, so updateView keeps and shows this swipe-back ad instead
    // of clearing it.
    private fun onSwipeBackAdLoaded(response: Response<AdList>) {
        swipeBackAdResponse = response
        updateView(isUpdatedQuriosity = false)

        view.setSwipeBackAdLoaded(true)
    }

    private fun onSwipeBackAdError(e: Throwable) {
        view.clearSwipeBackAds()
    }

    private fun onTabAppealValue(value: TabAppealInfoManager.Value) {
        updateTabAppeal(value.info)
    }

    // Applies a new appeal value. It returns early when the value equals the current one and no
    // refresh was requested. Otherwise it resets the shown and reported flags and redraws unless
    // the appeal stays hidden.
    private fun updateTabAppeal(info: TabAppealInfo?) {
        // The shouldRefresh flag on the manager forces a re-evaluation even when the value is
        // equal. It is cleared right after.
        if (tabAppealInfo == info && !tabAppealInfoManager.shouldRefresh) {
            return
        }
        tabAppealInfoManager.shouldRefresh = false
        isTabAppealShown = false
        isTabAppealReported = false

        val newInfo = if (info != null) {
            // Called with the promo id before the show-count check, so the check below runs
            // against the repository state after that call.
            streamPreferenceRepository.resetAppealTabExtensionIfChanged(info.promoId)
            // hide the appeal once it has been shown as often as allowed
            if (streamPreferenceRepository.isAppealTabExtensionShowCountReached(info.maxShowCount)) null else info
        } else {
            null
        }

        // If the appeal was hidden and stays hidden, no redraw is needed.
        if (tabAppealInfo == null && newInfo == null) {
            return
        }
        tabAppealInfo = newInfo
        updateView(isUpdatedQuriosity = false)
    }

    // Saves the current time as the feed's last-visited time, together with the first request time
    // and the login id. It is called when the adapter reports the stream as shown.
    private fun saveLastVisitedTime() {
        streamPreferenceRepository.updateQuriosityLvt(clock.currentTimeMillis(), quriosityResponseManager.firstRequestTime(), loginId())
    }

    // Uses the first headline list's latestUpdateTime. For example, with stored 1000 and latest
    // 5000 the gap is 4000 (> 3600), so both visited times are updated; with latest 2000 the gap
    // is 1000, so only the current time is set to 2000.
    private fun saveTopicsUpdateTime() {
        topicsResponse?.body()?.let { line ->
            if (line.headLineLists.isNotEmpty()) {
                val latestUpdateTime = line.headLineLists.first().latestUpdateTime
                val lastUpdateTime = streamPreferenceRepository.getTopicsCurrentLastVisitedTime()
                if (latestUpdateTime - lastUpdateTime > 3600) {
                    streamPreferenceRepository.updateTopicsVisitedTimes(latestUpdateTime, lastUpdateTime)
                } else {
                    streamPreferenceRepository.setTopicsCurrentLastVisitedTime(latestUpdateTime)
                }
            }
        }
    }

    // Appends the next feed page and then its ads. It runs only when no full load or page load is
    // in flight, the feed has no error flag and the last page has not been reached.
    private fun loadNextPage() {
        if (disposable.isDisposed &&
                disposablePageNext.isDisposed &&
                !quriosityResponseManager.hasError() &&
                !quriosityResponseManager.isLastPage()) {
            // Indexes and times are read before the request starts, so the page and ad requests
            // match the manager state at the time of the call.
            val nextIndex = quriosityResponseManager.nextPageIndex()
            val firstRequestTime = quriosityResponseManager.firstRequestTime()
            val lastVisitedTime = quriosityResponseManager.lastVisitedTime()
            val adNextIndex = ydnResponseManager.nextIndex()
            loadNextQuriosity(nextIndex, firstRequestTime, lastVisitedTime)
                    .andThen(loadNextAds(nextIndex, adNextIndex))
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(AppSchedulers.mainThread())
                    .doFinally {
                        // Resets the page handle so the next call passes its guard. It also
                        // removes disliked contents once a disliked article has been seen.
                        disposablePageNext.dispose()
                        if (isLastPage) {
                            view.removeDislikedContents()
                        }
                    }
                    .subscribe(object : CompletableObserver {
                        override fun onComplete() {
                        }

                        override fun onError(e: Throwable) {
                        }

                        override fun onSubscribe(d: Disposable) {
                            disposablePageNext = d
                        }
                    })
        }
    }

    // Same deferral pattern as loadAds: requestNextAd runs only when the Maybe is subscribed,
    // after the page request. An empty result adds nothing.
    private fun loadNextAds(quriosityIndex: Int, nextAdIndex: Int): Completable {
        return Maybe.just(quriosityResponseManager)
                .flatMap { requestNextAd(quriosityIndex, nextAdIndex, it) }
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnSuccess { onNextAdLoaded(nextAdIndex, it) }
                .ignoreElement()
                .onErrorComplete(predicate)
    }

    private fun checkYdnResponse(ydn: Response<AdList>) {
        DebugLog
    }

    // Returns empty when ads are off, either manager is at its last page or has an error, or the
    // view asks to skip. Otherwise it fetches the page ad keyed by that feed page's request time.
    private fun requestNextAd(quriosityIndex: Int, nextAdIndex: Int, it: QuriosityResponseManager): Maybe<Response<AdList>> {
        val adUnitId = adUnitIdService.pageNextAdUnitId()
        return when {
            view.isAdEnabled().not() -> Maybe.empty()
            it.isLastPage() -> Maybe.empty()
            ydnResponseManager.isLastPage() -> Maybe.empty()
            ydnResponseManager.hasError() -> Maybe.empty()
            view.shouldSkipAdLoad() -> Maybe.empty()
            else -> {
                // Bucket id precedence: the carousel test's bucket id if it is found, else the
                // slot-variation test's id, else null.
                adRetriever.retrieve(
                        adUnitId,
                        pageRequestKey(quriosityIndex),
                        nextAdIndex,
                        (bucketService.findBucket(CarouselAdDisplaysTestBucket.values().first().experimentId)
                                as? CarouselAdDisplaysTestBucket)?.bucketId
                                ?: (bucketService.findBucket(AllTabAdSlotVariationBucket.values().first().experimentId)
                                        as? AllTabAdSlotVariationBucket)?.bucketId,
                        quriosityResponseManager.latest().bucketList
                ).toMaybe()
            }
        }
    }

    // First-page ads. It runs only if ads are enabled and the feed is not empty. Stream, stb
    // replacement, slot variation and Google ads are fetched together.
    private fun requestAds(it: QuriosityResponseManager):
            Maybe<Tuple4<Response<AdList>, Response<AdList>, Response<AdList>, Response<List<GoogleAd>>>> {
        if (view.isAdEnabled() && !it.isEmpty()) {
            val adUnitId = adUnitIdService.streamAdUnitId()
            val requestKey = firstRequestKey()
            val bucketId = (bucketService.findBucket(CarouselAdDisplaysTestBucket.values().first().experimentId)
                    as? CarouselAdDisplaysTestBucket)?.bucketId
                    ?: (bucketService.findBucket(AllTabAdSlotVariationBucket.values().first().experimentId)
                            as? AllTabAdSlotVariationBucket)?.bucketId
            // Single.zip waits for all four sources. An error in any one fails the whole zip,
            // which loadAds then completes only if its predicate matches.
            return Single.zip(
                    adRetriever.retrieve(adUnitId, requestKey, 1, bucketId, quriosityResponseManager.latest().bucketList),
                    requestStbReplacementAd(quriosityResponseManager.latest().bucketList),
                    requestSlotVariationAd(quriosityResponseManager.latest().bucketList),
                    requestGoogleAds(),
                    Function4 { o1: Response<AdList>, o2: Response<AdList>, o3: Response<AdList>,
                                o4: Response<List<GoogleAd>> ->
                        Tuple4(o1, o2, o3, o4)
                    }
            ).toMaybe()
        }
        // Returning empty means onAdsLoaded is not called and the stored ads stay as they are.
        return Maybe.empty()
    }

    // The stb replacement ad uses the stb ad unit and the first request key.
    private fun requestStbReplacementAd(quriosityBucketList: List<String>): Single<Response<AdList>> {
        // the ad only takes the place of missing stb contents
        return when {
            stbXrecoResponse?.body() != null ||
                    stbCouponResponse?.body() != null -> Single.just(Response.empty())
            else -> {
                adRetriever.retrieve(adUnitIdService.stbAdUnitId(), firstRequestKey(), bucketList = quriosityBucketList)
            }
        }
    }

    // Ad cache keys come from the feed manager's request times, so ads are keyed to the feed page
    // they belong to.
    private fun firstRequestKey(): String = quriosityResponseManager.firstRequestTime().toString()

    private fun pageRequestKey(pageIndex: Int): String = quriosityResponseManager.requestTime(pageIndex).toString()

    // Unlike the other ad requests, the Google ad request is subscribed on the main thread.
    private fun requestGoogleAds(): Single<Response<List<GoogleAd>>> {
        return googleAdService.getGoogleAdList(firstRequestKey())
                .subscribeOn(AppSchedulers.mainThread())
    }

    // Returns an empty Response when the slot-variation test is off or the screen is large.
    // onAdsLoaded applies the same two checks before storing it.
    private fun requestSlotVariationAd(quriosityBucketList: List<String>): Single<Response<AdList>> {
        return when {
            bucketService.isActive(AllTabAdSlotVariationBucket.TEST).not() -> Single.just(Response.empty())
            screenSizeService.isLargeScreen() -> Single.just(Response.empty())

            else -> {
                adRetriever.retrieve(
                        adUnitIdService.slotVariationAdUnitId(),
                        firstRequestKey(),
                        bucketId = (bucketService.findBucket(CarouselAdDisplaysTestBucket.values().first().experimentId)
                                as? CarouselAdDisplaysTestBucket)?.bucketId
                                ?: (bucketService.findBucket(AllTabAdSlotVariationBucket.values().first().experimentId)
                                        as? AllTabAdSlotVariationBucket)?.bucketId,
                        bucketList = quriosityBucketList
                )
            }
        }
    }

    // Uses a fixed request key and marks the request as a swipe-back ad. It uses the same bucket
    // id precedence as the other ad requests.
    private fun requestSwipeBackAd(): Single<Response<AdList>> {
        return adRetriever.retrieve(
                adUnitIdService.swipeBackAdUnitId(),
                "all_swipe_back_ad",
                bucketId = (bucketService.findBucket(CarouselAdDisplaysTestBucket.values().first().experimentId)
                        as? CarouselAdDisplaysTestBucket)?.bucketId
                        ?: (bucketService.findBucket(AllTabAdSlotVariationBucket.values().first().experimentId)
                                as? AllTabAdSlotVariationBucket)?.bucketId,
                bucketList = quriosityResponseManager.latest().bucketList,
                isSwipeBackAd = true
        )
    }

    // Appends a next-page ad response unless it equals the one already stored at that index, then
    // redraws without replacing the feed.
    private fun onNextAdLoaded(index: Int, it: Response<AdList>) {
        checkYdnResponse(it)

        if (ydnResponseManager.equalsResponse(index, it)) {
            return
        }

        ydnResponseManager.add(it)
        updateView(isUpdatedQuriosity = false)
    }

    // Page errors have already been turned into error Responses by requestQuriosity. The predicate
    // only covers errors raised elsewhere in the chain.
    private fun loadNextQuriosity(nextPageIndex: Int, firstRequestTime: Long, lastVisitedTime: Long): Completable {
        return requestQuriosity(nextPageIndex, firstRequestTime, lastVisitedTime, false)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnSuccess { onNextQuriosityLoaded(nextPageIndex, it) }
                .ignoreElement()
                .onErrorComplete(predicate)
    }

    // Skips a page that equals the stored one at that index. A body appends the page and its
    // articles; no body sets the error flag, which stops loadNextPage.
    private fun onNextQuriosityLoaded(index: Int, it: Response<Quriosity>) {
        if (quriosityResponseManager.equalsResponse(index, it)) {
            return
        }

        // Only the new page's articles are appended here. Digests are not added.
        if (it.body() != null) {
            quriosityResponseManager.add(it, false)
            quriosityResponseManager.setError(false)
            quriosityArticles.addAll(quriosityResponseManager.lastPageArticles)
        } else {
            quriosityResponseManager.setError(true)
        }

        updateView(isUpdatedQuriosity = false)
    }

    // Builds the feed parameters and fetches with the B cookie. Errors become an error Response,
    // so the Single succeeds and its callers check for a null body.
    private fun requestQuriosity(pageIndex: Int, firstRequestTime: Long, lastVisitedTime: Long, forceRefresh: Boolean): Single<Response<Quriosity>> {
        val params = createQuriosityParams(pageIndex, firstRequestTime, lastVisitedTime)
        return quriosityService.getQuriosity(eiCookieProvider.getBcookie(), params, forceRefresh)
                .onErrorReturn { onQuriosityError(it) }
    }

    // Logs the failure to both loggers and wraps it in a Response that carries the error.
    private fun onQuriosityError(e: Throwable): Response<Quriosity> {
        e?.let {
            ApiErrorLog().log(it, "quriosity")
        }

        e?.let { ErrorLogger.log(it) }
        return Response(e)
    }

    // Maybe.just defers requestAds into flatMap. The ad check then sees the feed manager after the
    // first page has been handled, not its state when load() built the chain.
    private fun loadAds(): Completable {
        return Maybe.just(quriosityResponseManager)
                .flatMap { requestAds(it) }
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnSuccess { onAdsLoaded(it) }
                .ignoreElement()
                .onErrorComplete(predicate)
    }

    // Stores each of the four ad responses whose timestamp changed and redraws once if any did.
    private fun onAdsLoaded(it: Tuple4<Response<AdList>, Response<AdList>, Response<AdList>, Response<List<GoogleAd>>>) {
        val streamAdResponse = it.first
        val stbReplacementAdResponse = it.second
        val slotVariationAd = it.third
        val googleAdResponse = it.fourth

        checkYdnResponse(streamAdResponse)

        var isUpdated = false

        // Compared with the stored first stream-ad response. For example, the same timestamp
        // leaves the stream ads untouched.
        if (!streamAdResponse.equalTimeStamp(ydnResponseManager.firstResponse())) {
            // Ad videos are reset only when the new body is present and its timestamp differs from
            // the last recorded stream-ad timestamp.
            if ((streamAdResponse.body() != null) && (streamAdResponse.timeStamp != ydnResponseManager.lastTimeStamp())) {
                videoController.resetAdVideos()
            }
            ydnResponseManager.add(streamAdResponse, true)

            this.ydnResponseManager.setLastTimeStamp(streamAdResponse.timeStamp)
            isUpdated = true
        }

        // Inside this method the local googleAdResponse shadows the field, so the field is reached
        // through this.
        if (!stbReplacementAdResponse.equalTimeStamp(this.tabAdResponse)) {
            this.tabAdResponse = stbReplacementAdResponse
            isUpdated = true
        }

        // The bucket and screen checks match requestSlotVariationAd, so a large screen or an
        // inactive test never stores this ad.
        if (bucketService.isActive(AllTabAdSlotVariationBucket.TEST) && !screenSizeService.isLargeScreen()
                && !slotVariationAd.equalTimeStamp(this.slotVariationAdResponse)) {
            this.slotVariationAdResponse = slotVariationAd
            isUpdated = true
        }

        if (!googleAdResponse.equalTimeStamp(this.googleAdResponse)) {
            this.googleAdResponse = googleAdResponse
            isUpdated = true
        }

        if (isUpdated) {
            updateView(isUpdatedQuriosity = false)
        }
    }

    // The Adjust and Firebase events are sent only for play type 1.
    private fun sendAdjustEvent(info: VideoPlayInfo) {
        if (info.playType() == 1) {
            adjustService.trackEvent(AdjustService.AdjustEventType.TIMELINE_CLICK)
        }
    }

    private fun sendFirebaseEvent(info: VideoPlayInfo) {
        if (info.playType() == 1) {
            firebaseService.logEvent(FirebaseEvent.TIMELINE)
        }
    }

    // The link name is 1-based. For example, entity index 0 is logged as "flw_art_1".
    private fun sendFollowStockClickLog(entityIndex: Int, contentId: String?, editId: String?) {
        ServiceLogger2.send(
                ServiceLogEvents.click(
                        StreamTabMapper.getCategorySec(StreamCategory.All),
                        "flw_art_" + (entityIndex + 1),
                        contentId,
                        editId = editId
                )
        )
    }

    private fun sendTopicsMenuClickLog(headLine: TopicsHeadLine.HeadLine) {
        ServiceLogger2.send(
                ServiceLogEvents.click(
                        "tpto",
                        "title",
                        headLine.shannonContentId,
                        headLine.id
                )
        )
    }

    // Logs the share-menu tap as "digest" for digests and as "article" for any other item.
    private fun sendMenuClickLog(quriosityItem: QuriosityItem) {
        ServiceLogger2.send(
                ServiceLogEvents.click(
                        StreamTabMapper.getCategorySec(StreamCategory.All),
                        if (quriosityItem is QuriosityDigest) {
                            "digest"
                        } else {
                            "article"
                        },
                        quriosityItem.contentId
                )
        )
    }

    // User action log for opening content. The link block carries "list-all", the All tab's
    // category sec and the given slk.
    private fun sendUserActionLog(type: ShannonContentType, contentId: String, slk: String) {
        yjUserActionLogger.send(
                UserActionLogBuilder(DomainRegistry.getInstance()).contentType(type.value)
                        .contentId(contentId)
                        .link(
                                "list-all",
                                StreamTabMapper.getCategorySec(StreamCategory.All),
                                slk,
                                null
                        )
                        .build()
        )
    }

    private fun disposeStreamTabs() {
        disposableStreamTabs?.dispose()
    }

    // Tab lookup result. No body means unavailable without an id. A tab id found in the user's
    // setting tabs switches to it. Otherwise it reports the tab id as unavailable.
    private fun onStreamTabsLoaded(tabId: String?, category: StreamCategory, response: Response<StreamTabs>) {
        val tabs = response.body()

        if (tabs == null) {
            view.showTabUnavailable(null)
            return
        }

        if (tabs.settingTabList.firstOrNull { it.id == tabId } != null) {
            view.switchTab(category)
            return
        }

        view.showTabUnavailable(tabId)
    }

    // Opens a stream tab by id. Unknown ids are reported as unavailable; logged-out users are
    // checked against the default tabs; logged-in users are checked against their fetched tabs.
    private fun openTab(tabId: String?) {
        val category = StreamCategory.from(tabId)
        if (category == null) {
            view.showTabUnavailable(null)
            return
        }

        if (loginService.isLoggedIn.not()) {
            // without login only the default tabs can be opened
            if (StreamTabMapper.defaultTabs().firstOrNull { it.category == category } != null) {
                view.switchTab(category)
                return
            }

            view.showTabUnavailable(tabId)
            return
        }

        // The handle is stored so onPause and destroy can stop the lookup. doFinally disposes it
        // once the lookup ends.
        disposableStreamTabs = streamTabsService.fetchTabs().map { Response(it) }
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doFinally { disposeStreamTabs() }
                .subscribe({
                    onStreamTabsLoaded(tabId, category, it)
                }, {
                    onStreamTabsError(it)
                })
    }

    // Any fetch failure is reported as unavailable without a tab id.
    private fun onStreamTabsError(e: Throwable) {
        view.showTabUnavailable(null)
    }

    // First feed page. Device eligibility is checked first, then the feed and its side modules are
    // fetched together, and the result is applied on the main thread.
    private fun loadQuriosity(forceRefresh: Boolean, isFromPush: Boolean): Completable {
        // Read once, when load() builds the chain. The same times go into the request and into
        // onFirstPageLoaded.
        val firstRequestTime = clock.currentTimeMillis()
        val lastVisitedTime = streamPreferenceRepository.getQuriosityLvt(loginId())

        // The innermost subscribeOn decides where the device check is subscribed, which is the
        // main thread. The observeOn calls then move prepare and requestFirstPage to io and the
        // result handling to main.
        return videoDecisionRepository.isNonTargetDevice(contextWrapper.context())
                .subscribeOn(AppSchedulers.mainThread())
                .observeOn(AppSchedulers.io())
                .doOnSuccess {
                    videoController.prepare()
                }
                .flatMap { requestFirstPage(firstRequestTime, lastVisitedTime, forceRefresh, it) }
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnSuccess { onFirstPageLoaded(lastVisitedTime, isFromPush, it) }
                .ignoreElement()
                .onErrorComplete(predicate)
    }

    // Runs seven requests in parallel and pairs their results into a Tuple7. The feed and
    // follow-stock failures come back as error Responses; the other sources can still fail the
    // zip.
    private fun requestFirstPage(firstRequestTime: Long, lastVisitedTime: Long, forceRefresh: Boolean, isNonTargetDevice: Boolean):
            Single<Tuple7<Response<Quriosity>, Response<CampaignList>, Response<StbXreco>, Response<StbCoupon>,
                    Response<StbXreco>, Response<StbCoupon>, Response<FollowStock>>> {
        // Must be set before the parameters are built below, because createQuriosityParams reads
        // it for the video target flag.
        isTargetDevice = !isNonTargetDevice
        // Checks the feed cache for this first-page request. If that entry has expired, the
        // follow-stock cache is cleared. The check runs on its own subscription, and the zip does
        // not wait for it.
        clearFollowStockCacheIfExpired(firstRequestTime, lastVisitedTime)

        return Single.zip(
                requestQuriosity(0, firstRequestTime, lastVisitedTime, forceRefresh),
                crossUseListener.campaigns(),
                crossUseListener.stbXreco(),
                crossUseListener.stbCoupon(),
                crossUseListener.secondStbXreco(),
                crossUseListener.secondStbCoupon(),
                requestFollowStock(forceRefresh),
                Function7 { o1: Response<Quriosity>, o2: Response<CampaignList>, o3: Response<StbXreco>,
                            o4: Response<StbCoupon>, o5: Response<StbXreco>, o6: Response<StbCoupon>,
                            o7: Response<FollowStock> ->
                    Tuple7(o1, o2, o3, o4, o5, o6, o7)
                }
        )
    }

    // Uses the follow-stock last-visited time saved per login id. Errors are wrapped in a
    // Response, so this Single always succeeds.
    private fun requestFollowStock(forceRefresh: Boolean): Single<Response<FollowStock>> {
        val lastVisitedTime = streamPreferenceRepository.getFollowStockLvt(loginId())
        return followStockService
                .getFollowStock(
                        eiCookieProvider.getBcookie(),
                        lastVisitedTime,
                        forceRefresh
                )
                .onErrorReturn {
                    Response<FollowStock>(it)
                }
    }

    // Builds the cache key from the same parameters as the first-page request, with the login id
    // or an empty id. A failed expiry check is treated as not expired, and any other error is
    // completed.
    private fun clearFollowStockCacheIfExpired(firstRequestTime: Long, lastVisitedTime: Long) {
        val cacheKey = QuriosityService.cacheKey(
                createQuriosityParams(0, firstRequestTime, lastVisitedTime),
                if (loginService.isLoggedIn) loginService.getYid2() else ""
        )
        quriosityService.isCacheExpired(cacheKey)
                .onErrorReturnItem(false)
                .flatMapCompletable { if (it) followStockService.clearCache() else Completable.complete() }
                .subscribeOn(AppSchedulers.io())
                .onErrorComplete { true }
                .subscribe()
    }

    // Wraps the listener's answer so it can be compared by timestamp in updateTopLink2nd.
    private fun getTopLink2ndStream(): Single<TopLink2ndResponse> {
        return streamFragmentListener.topLink2nd().map(TopLink2ndResponse.Companion::from)
    }

    private fun getTopicsStream(): Single<TopicsResponse> {
        return streamFragmentListener.topics().map(TopicsResponse.Companion::from)
    }

    // Shared by page requests and the cache key. It sets the "all" tab, API version 3, the active
    // buckets, the video target flag and the location code. Contents delivery comes from the
    // external contents bucket, with NON_TARGET as the fallback.
    private fun createQuriosityParams(pageIndex: Int, firstRequestTime: Long, lastVisitedTime: Long): QuriosityRequestBuilder = QuriosityRequestBuilder()
            .setTabId("all")
            .setPageIndex(pageIndex)
            .setFirstRequestTime(firstRequestTime)
            .setLastVisitedTime(lastVisitedTime)
            .setBuckets(bucketService.activeBuckets())
            .setApiVersion(3)
            .setVideoTarget(isTargetDevice)
            .setLocation(locationService.jisOrNull)
            .setContentsDelivery(
                    (bucketService.findBucket(ExternalContentsBucket.values().first().experimentId)
                            as? ExternalContentsBucket)
                            ?.contentsDeliveryValue
                            ?: ExternalContentsBucket.NON_TARGET.contentsDeliveryValue
            )
            .setInterestLink(DomainRegistry.getInstance().preferenceRepositories.debug().isEnabled(FeatureFlag.INTEREST_LINK))

    // Applies the first page and its side modules. It replaces the feed only when page 0 differs
    // from the stored one, and redraws once when anything changed.
    private fun onFirstPageLoaded(
            lastVisitedTime: Long,
            isFromPush: Boolean,
            tuple: Tuple7<Response<Quriosity>, Response<CampaignList>, Response<StbXreco>, Response<StbCoupon>,
                    Response<StbXreco>, Response<StbCoupon>, Response<FollowStock>>
    ) {
        val quriosityResponse = tuple.first
        val campaignResponse = tuple.second
        val stbXrecoResponse = tuple.third
        val stbCouponResponse = tuple.fourth
        val stbXrecoResponse2 = tuple.fifth
        val stbCouponResponse2 = tuple.sixth
        val followStockResponse = tuple.seventh

        var isUpdated = false

        // An unchanged page 0 (for example, the same cached answer again) keeps the feed, its ads
        // and its video items as they are.
        val shouldClear = quriosityResponseManager.equalsResponse(0, quriosityResponse).not()
        if (shouldClear) {
            DebugLog
            quriosityArticles.clear()
            quriosityDigests.clear()

            // A body resets the view's stream and starts the manager over with this page and the
            // given last-visited time.
            if (quriosityResponse.body() != null) {
                view.resetStream()

                quriosityResponseManager.add(quriosityResponse, true)
                quriosityResponseManager.setError(false)
                quriosityResponseManager.setLastVisitedTime(lastVisitedTime)
                quriosityArticles.addAll(quriosityResponseManager.articles)
                quriosityDigests.addAll(quriosityResponseManager.digests)
            } else {
                // No body empties the manager and sets its error flag. The lists stay empty, which
                // affects the end-of-list and footer logic in updateView.
                quriosityResponseManager.clear()
                quriosityResponseManager.setError(true)
            }
            // Ads belong to the old feed, so all stored ad responses are dropped. They are fetched
            // again afterwards by loadAds.
            ydnResponseManager.clear()
            this.tabAdResponse = null
            this.slotVariationAdResponse = null
            clearAds()
            isUpdated = true
        }

        // Each side module is replaced only when its timestamp differs from the stored one.
        if (!campaignResponse.equalTimeStamp(this.campaignResponse)) {
            this.campaignResponse = campaignResponse
            isUpdated = true
        }

        if (!stbXrecoResponse.equalTimeStamp(this.stbXrecoResponse)) {
            this.stbXrecoResponse = stbXrecoResponse
            isUpdated = true
        }

        if (!stbCouponResponse.equalTimeStamp(this.stbCouponResponse)) {
            this.stbCouponResponse = stbCouponResponse
            isUpdated = true
        }

        if (!stbXrecoResponse2.equalTimeStamp(this.stbXrecoResponse2)) {
            this.stbXrecoResponse2 = stbXrecoResponse2
            isUpdated = true
        }

        if (!stbCouponResponse2.equalTimeStamp(this.stbCouponResponse2)) {
            this.stbCouponResponse2 = stbCouponResponse2
            isUpdated = true
        }

        if (!followStockResponse.equalTimeStamp(this.followStockResponse)) {
            this.followStockResponse = followStockResponse
            isUpdated = true
        }

        // For example, a push launch or a non-target device turns autoplay off, and the next
        // updateView stops registering video items.
        val newValue = (isFromPush.not()) && (isTargetDevice)
        if (isInitialLoad != newValue) {
            isInitialLoad = newValue
            isUpdated = true
        }

        // A true shouldClear makes updateView reset video items, drop the swipe-back ad and call
        // onQuriosityUpdated.
        if (isUpdated) {
            updateView(isUpdatedQuriosity = shouldClear)
        }
    }

    // Pushes every stored response to the view between prepareUpdate and notifyUpdated, then
    // refreshes the footer. Only isUpdatedQuriosity changes what else is done.
    private fun updateView(isUpdatedQuriosity: Boolean) {
        val loginId = loginId()

        // View-log parameters are refreshed on each redraw. They use the current feed, the stored
        // last-visited times and the follow-stock module state.
        serviceLogger.screen.setViewLogParams(
                quriosityArticles.isNotEmpty(),
                streamPreferenceRepository.getQuriosityLvt(loginId),
                quriosityResponseManager.latest().info,
                createFollowStockParam(
                        followStockResponse = followStockResponse,
                        lvt = streamPreferenceRepository.getFollowStockLvt(loginId)
                )
        )

        // Video items are reset only when the feed itself was replaced, and set again only while
        // isInitialLoad is true.
        if (isUpdatedQuriosity) {
            videoController.clearItems()

            if (isInitialLoad) {
                videoController.setItems(quriosityArticles, quriosityDigests)
            }
        }

        // prepareUpdate must come before the setters and notifyUpdated after them, so the view
        // applies one batch per call.
        view.prepareUpdate()
        view.setAutoPlayEnabled(isInitialLoad)

        topicsResponse?.let {
            view.setTopics(it.body())
            view.setTopicsError(it.error() != null)
        }

        adResponse?.let { response ->
            response.body()?.let {
                view.setTopicsAds(it.list)
            }
        }

        topLink2ndResponse?.let {
            it.body()?.let {
                view.setTopLinks(it.get(StreamCategory.All))
            }
        }

        view.setArticles(quriosityArticles)
        // The end-of-list state needs both an empty feed and a last page.
        view.setEndOfList(quriosityResponseManager.isEmpty() && quriosityResponseManager.isLastPage())
        view.setDigests(quriosityDigests)

        campaignResponse?.let {
            view.setCampaigns(it.body())
        }

        stbXrecoResponse?.let {
            view.setStbXreco(it.body())
        }

        stbCouponResponse?.let {
            view.setStbCoupon(it.body())
        }

        stbXrecoResponse2?.let {
            view.setSecondStbXreco(it.body())
        }

        stbCouponResponse2?.let {
            view.setSecondStbCoupon(it.body())
        }

        this.followStockResponse?.let {
            view.setFollowStock(it.body())
        }

        ydnResponseManager.adDataList()?.let {
            view.setAds(it)
        }

        tabAdResponse?.let { response ->
            view.setStbReplacementAds(response.body()?.list)
        }

        slotVariationAdResponse?.let { response ->
            view.setSlotVariationAds(response.body()?.list)
        }

        googleAdResponse?.let { response ->
            view.setGoogleAds(response.body())
        }

        tabAppealInfo?.let {
            view.setTabAppeal(it)
        }

        // A new feed drops the stored swipe-back ad and clears it from the view. Otherwise any
        // loaded swipe-back ad is shown again.
        if (isUpdatedQuriosity) {
            swipeBackAdResponse = null
            view.clearSwipeBackAds()
        } else {
            swipeBackAdResponse?.body()?.let {
                view.setSwipeBackAds(it.list)
            }
        }

        view.notifyUpdated(isUpdatedQuriosity)

        // Called after notifyUpdated, so the footer reflects the state just applied.
        updateFooter()

        if (isUpdatedQuriosity) {
            view.onQuriosityUpdated()
        } else {
            // Appended pages are checked against the dislike list. A hit sets isLastPage, which
            // the load finally blocks read.
            if (containsDisliked(quriosityResponseManager.lastPageArticles)) {
                isLastPage = true
            }
        }
    }

    // True if any given article's content id is in the stored disliked ids. An empty list gives
    // false.
    private fun containsDisliked(quriosityArticles: List<QuriosityArticle>): Boolean {
        val dislikedContentIds = dislikePreferenceRepository.dislikedContentIds()

        return quriosityArticles.any { it.contentId in dislikedContentIds }
    }

    // Null unless there is a follow-stock body whose module is shown. Otherwise it packs the
    // follow state, the last-visited time as text and the body's bucket and info values.
    private fun createFollowStockParam(followStockResponse: Response<FollowStock>?, lvt: Long): AllScreen.FollowStockPageParam? {
        return followStockResponse?.body()
                ?.takeIf { it.showModule() }
                ?.run {
                    AllScreen.FollowStockPageParam(
                            this.hasFollow(),
                            lvt.toString(),
                            this.fsbucket,
                            this.fspinfo
                    )
                }
    }

    // Sets autoplay to match before playing or pausing, so the player keeps the restored state.
    private fun updateVideoPlaying(videoView: VideoPlayerView, playing: Boolean) {
        videoView.setCanAutoPlay(playing)

        if (playing) {
            videoView.play()
        } else {
            videoView.pause()
        }
    }

    // The first true case wins. For example, with topics loaded, no follow module, a last page and
    // an error flag, the footer type is -3, because the cite check comes before the error check.
    private fun updateFooter() {
        val isShowReloadGlobalNavigation = topicsResponse == null &&
                topLink2ndResponse == null &&
                quriosityResponseManager.hasNoResponse()
        val isShowFollowModule = view.hasFollowModule()
        val isShowCite = quriosityResponseManager.isLastPage()
        val isShowGlobalNavigationsInContent = quriosityResponseManager.hasError()
        when {
            isShowReloadGlobalNavigation -> view.setFooterType(-1)
            isShowFollowModule -> view.setFooterType(-2)
            isShowCite -> view.setFooterType(-3)
            isShowGlobalNavigationsInContent -> view.setFooterType(-4)
            else -> view.setFooterType(-1)
        }
    }

    // Increments the appeal show count once, when the appeal has been shown while the tab is
    // visible. Either condition can arrive last.
    private fun sendTabAppealShownIfNeeded() {
        if (isUserVisible() && isTabAppealShown && isTabAppealReported.not()) {
            isTabAppealReported = true
            streamPreferenceRepository.incrementAppealTabExtensionShowCount()
        }
    }

    fun isUserVisible(): Boolean = isVisible

    // A tap disables the appeal extension in preferences and hides it now.
    private fun handleTabAppealTap() {
        streamPreferenceRepository.disableAppealTabExtension()
        updateTabAppeal(null)
    }

    // Disables and hides the appeal. A stream tab link then opens the tab named by its "tab" query
    // parameter; any other URL opens in the browser.
    private fun handleTabAppealLink(url: String) {
        streamPreferenceRepository.disableAppealTabExtension()
        updateTabAppeal(null)
        val uri = Uri.parse(url)
        when {
            tabEditLauncher.parse(url).isStreamTabLink() -> openTab(uri.getQueryParameter("tab"))
            else -> view.openBrowser(url)
        }
    }

    // Only hides the appeal. It does not disable the extension, so a later differing appeal value
    // can show it again if its show limit allows.
    private fun closeTabAppeal() {
        updateTabAppeal(null)
    }

    // Ignored while no appeal is set, so a shown callback for a hidden appeal is not counted.
    private fun markTabAppealShown() {
        if (tabAppealInfo != null) {
            isTabAppealShown = true
            sendTabAppealShownIfNeeded()
        }
    }

    // Topics, topics ads and top links run one after another. Each emits whether it changed, and a
    // redraw follows each change, so there are at most three redraws.
    private fun loadTopics(forceRefresh: Boolean): Completable {
        val topicsUpdated = getTopicsStream().map { updateTopics(it) }
        // Must run before getAds() is called below, because the ad Single is created right away.
        if (forceRefresh) {
            topicsAdRetriever.clearUpdateInfo()
        }
        val topicsAdUpdated = topicsAdRetriever.getAds().map { updateTopicsAd(it) }
        val topLinkUpdated = getTopLink2ndStream().map { updateTopLink2nd(it) }

        // concat subscribes to the three sources in order. An error stops the remaining ones, and
        // the predicate decides whether the error is completed.
        return Single.concat(topicsUpdated, topicsAdUpdated, topLinkUpdated)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnNext { onTopicsLoaded(it) }
                .ignoreElements()
                .onErrorComplete(predicate)
    }

    // Returns true when the timestamp differs or the screen count changed. For example, the same
    // timestamp with the screen count going from 1 to 2 still updates.
    private fun updateTopics(it: TopicsResponse): Boolean {
        val screenCount = view.screenCount()
        val isUpdated = when {
            it.equalTimeStamp(topicsResponse) && lastScreenCount == screenCount -> false
            else -> true
        }

        if (isUpdated) {
            topicsResponse = it
            lastScreenCount = screenCount
        }

        return isUpdated
    }

    // Stores the answer and returns true only when its timestamp differs from the stored one.
    private fun updateTopLink2nd(response: TopLink2ndResponse): Boolean {
        return (!response.equalTimeStamp(this.topLink2ndResponse)).also {
            if (it) {
                topLink2ndResponse = response
            }
        }
    }

    private fun updateTopicsAd(response: Response<AdList>): Boolean {
        return (!response.equalTimeStamp(this.adResponse)).also {
            if (it) {
                this.adResponse = response
            }
        }
    }

    // Redraws without replacing the feed, once for each changed topics source.
    private fun onTopicsLoaded(b: Boolean) {
        if (b) {
            updateView(isUpdatedQuriosity = false)
        }
    }

    // The adapter reaches the same controller through its videoController callback.
    fun provideVideoController(): VideoEventListener = videoController

    /** The list's player: its video rows' players are the video controller's; changed videos draw the rows again. */
    private val listVideoManager: VideoManager by lazy {
        // Created the first time the adapter calls getVideoManager.
        object : VideoManager(contextWrapper.context(), StreamCategory.All.tag, "list-all") {
            override fun setupVideoView(videoView: VideoPlayerView) {
                super.setupVideoView(videoView)
                videoController.setupView(videoView)
            }

            /** An ad video's mute menu is the video controller's ([VideoEventListener.onShowMuteMenu]). */
            override fun showMuteText(data: YdnAdData, muteText: String) = Unit

            override fun onVideoChanged() = view.reload()
        }
    }

    // Video rows' callbacks. Share logs the tap and opens the share menu, mute opens the view's ad
    // mute menu, and player and detail taps try the detail video screen first.
    private fun createVideoController(): VideoEventListener = object : VideoEventListener(contextWrapper.context(), StreamCategory.All.tag, "list-all") {
        override fun onShowMuteMenu(data: VideoAdData, muteText: String) {
            view.showAdMuteMenu(data, muteText)
        }

        override fun onShare(quriosityItem: QuriosityItem) {
            sendMenuClickLog(quriosityItem)

            view.showShareMenu(quriosityItem.title, quriosityItem.url, quriosityItem.cp)
        }

        // Sets the UI type before the base setup runs.
        override fun setupView(videoView: VideoPlayerView) {
            videoView.setUiType(0)

            super.setupView(videoView)
        }

        // Sends the tracking events, then falls back to the base click handling when the detail
        // screen cannot be opened.
        override fun onPlayerClick(videoView: VideoPlayerView, info: VideoPlayInfo) {
            sendAdjustEvent(info)
            sendFirebaseEvent(info)

            if (!openDetailVideo(videoView, info)) {
                super.onPlayerClick(videoView, info)
            }
        }

        override fun onDetailClick(videoView: VideoPlayerView, info: VideoPlayInfo) {
            sendAdjustEvent(info)
            sendFirebaseEvent(info)

            if (!openDetailVideo(videoView, info)) {
                super.onDetailClick(videoView, info)
            }
        }
    }

    // Opens the detail video screen. It returns false when the view has no detail, the info is not
    // a feed item, the item is not a detail target or no DetailVideo can be built, and the caller
    // then handles the click.
    private fun openDetailVideo(videoView: VideoPlayerView, info: VideoPlayInfo): Boolean {
        if (videoView.isDetailAvailable().not()) {
            return false
        }

        if (info !is QuriosityVideoInfo) {
            return false
        }

        val quriosityItem = info.quriosityItem

        if (DetailVideoChecker().isDetailVideoTarget(quriosityItem, screenSizeService.isLargeScreen()).not()) {
            return false
        }

        // If fromQuriosityItem gives null, the method returns false before any state changes or
        // logging.
        val video = DetailVideo.fromQuriosityItem(quriosityItem, info, screenSizeService.isLargeScreen()) ?: return false

        // From here on: mark the video as played, log, remember the pending video for
        // onDetailVideoResult, open the detail, mark it read and add it to the visited list.
        currentVideoContentsId = video.videoContentsId

        quriosityItem.video?.setPlayed()

        val isDigest = quriosityItem is QuriosityDigest
        sendUserActionLog(
                quriosityItem.contentType,
                quriosityItem.contentId,
                if (isDigest) "digest" else "article"
        )

        pendingDetailVideo = video

        view.openArticleDetail(
                quriosityItem.url,
                quriosityItem.contentId,
                quriosityItem.serviceId,
                if (isDigest) {
                    StayingTimeLog.Origin.DIGEST
                } else {
                    StayingTimeLog.Origin.RECOMMEND
                }.value,
                video,
                quriosityResponseManager.latest().bucketList
        )
        view.markAsRead(quriosityItem.contentId)

        VisitedList.getInstance().add(VisitedList.toKey(quriosityItem.articleId))
        return true
    }

    // Collects every visible player whose item video has this contents id. Rows without an item or
    // video are skipped. It can return more than one view, or none.
    private fun findVideoViews(videoContentsId: String): List<VideoPlayerView> {
        val videoViewList = mutableListOf<VideoPlayerView>()
        for (content in view.videoViews) {
            val quriosityItem = content.quriosityItem ?: continue
            val video = quriosityItem.video

            if (video != null && video.contentsId == videoContentsId) {
                videoViewList.add(content)
            }
        }
        return videoViewList
    }

    // Applies the play state to each matching player. Prepared players get it now; others get it
    // from their onReady callback.
    private fun restoreVideoPlaying(video: DetailVideo, playing: Boolean) {
        findVideoViews(video.videoContentsId).forEach {
            if (it.isPrepared()) {
                updateVideoPlaying(it, playing)
                return@forEach
            }

            // apply the state once the player is ready
            it.addPlayerListener(object : PlayerStateListener {
                override fun onError(ymlvPlayerView: VideoPlayerView, ymlvErrorData: YmlvErrorData) {
                }

                override fun onReady(ymlvPlayerView: VideoPlayerView) {
                    updateVideoPlaying(it, playing)
                }
            })
        }
    }

    // Opens a campaign. Empty URLs are ignored. The link parser picks stream tab, location,
    // external app, three setting screens or a plain campaign URL, in that order.
    @SuppressLint("MissingPermission")
    private fun handleCampaign(campaign: Campaign) {
        if (campaign.url.isEmpty()) {
            return
        }
        val parser = LinkParser().parse(campaign.url)
        if (parser.isStreamTabLink()) {
            openTab(Uri.parse(campaign.url).getQueryParameter("tab"))
        } else if (parser.isLocationScheme()) {
            val uri = Uri.parse(campaign.url)
            // The last location is added only with coarse location permission and location turned
            // on. An error or no location opens the URL without coordinates.
            if (PermissionUtils.hasPermissions(contextWrapper.context(), arrayOf("android.permission.ACCESS_COARSE_LOCATION"))
                    && DeviceLocationSetting.checkLocationEnabled(contextWrapper.context())) {
                DomainRegistry.getInstance().locationRepository.observeLastLocation()
                        .observeOn(AppSchedulers.mainThread())
                        .subscribe({ location ->
                            view.openLocationUrl(uri, location.getLatitude(), location.getLongitude())
                        }, {
                            view.openLocationUrl(uri, null, null)
                        }, {
                            view.openLocationUrl(uri, null, null)
                        })
            } else {
                view.openLocationUrl(uri, null, null)
            }
        } else if (parser.isExternalAppScheme()) {
            view.openExternalApp(parser.appUrl())
        } else if (parser.isHomeSettingScheme()) {
            view.openSetting(4)
        } else if (parser.isPushSettingScheme()) {
            view.openSetting(5)
        } else if (parser.isThemeSettingScheme()) {
            view.openSetting(6)
        } else {
            view.openCampaignUrl(campaign.url)
        }
    }

    // Row callbacks from the adapter. Most open a screen through the view, some also log the tap,
    // and a few update preferences, tab appeal state or paging.
    fun createAdapterListener(): AllAdapter.Listener {
        return object : AllAdapter.Listener {
            override fun isVisibleToUser(): Boolean {
                return view.isUserVisible
            }

            override fun onFollowStockArticleMenu(article: FollowStockEntryArticle, entityIndex: Int) {
                sendFollowStockClickLog(entityIndex, article.contentId, null)
                view.showShareMenu(article.title, article.url, article.media.name)
            }

            /**
             * The search theme detail URL is used when either detail bucket is active. Otherwise
             * the plain theme screen opens.
             */
            override fun onSearchThemeClick(themeId: String, searchThemeDetailUrl: String) {
                if (!bucketService.isActive(SearchThemeDetailBucket.MAIN)
                        && !bucketService.isActive(SearchThemeDetailBucket.CONTROL)) {
                    view.openSearchTheme(themeId)
                } else {
                    view.openSearchThemeDetail(searchThemeDetailUrl)
                }
            }

            override fun onDislikeMenu(index: Int, item: QuriosityItem) {
                view.showDislikeMenu(index, item)
            }

            override fun onFollowStockMoreClick() {
                view.openFollowStock()
            }

            override fun onFollowStockLinkClick(url: String) {
                view.openBrowser(url, false)
            }

            override fun onStbXrecoClick(url: String) {
                view.openBrowser(url)
            }

            /**
             * Tracks the tap, logs it as "article", then opens the in-app detail for optimized
             * content with a valid service id, or the article URL otherwise. Either way the item
             * is marked read.
             */
            override fun onArticleClick(article: QuriosityArticle) {
                adjustService.trackEvent(AdjustService.AdjustEventType.TIMELINE_CLICK)
                firebaseService.logEvent(FirebaseEvent.TIMELINE)
                sendUserActionLog(article.contentType, article.contentId, "article")
                if (article.isOptimizedContent && OptimizedContentChecker.isValidServiceId(article.serviceId)) {
                    view.openArticleDetail(
                            article.url,
                            article.contentId,
                            article.serviceId,
                            StayingTimeLog.Origin.RECOMMEND.value,
                            null,
                            quriosityResponseManager.latest().bucketList
                    )
                    view.markAsRead(article.contentId)
                    return
                }
                view.openArticle(article.url, true, article.contentId)
                view.markAsRead(article.contentId)
            }

            override fun onStbCouponClick(url: String) {
                view.openBrowser(url)
            }

            override fun onTabAppealShown() {
                markTabAppealShown()
            }

            override fun onTabAppealClose() {
                closeTabAppeal()
            }

            /**
             * Logs the headline tap, then opens its detail with the share URL.
             */
            override fun onTopicsHeadLineClick(headLine: TopicsHeadLine.HeadLine, timeStamp: Long) {
                TopicsClickLogger().log(headLine, "list-all", "tpto", "title")
                view.openTopicsDetail(headLine.id, headLine.share.url)
            }

            override fun onTopicsMoreClick() {
                view.openTopicsList()
            }

            /**
             * Logs with the "first-all-follow" position. The router then picks the optimized view,
             * the detail view or the plain article, checked in that order.
             */
            override fun onFollowStockArticleClick(article: FollowStockEntryArticle) {
                yjUserActionLogger.send(
                        UserActionLogBuilder(DomainRegistry.getInstance()).contentType(article.shannonContentType.value)
                                .contentId(article.contentId)
                                .params(mapOf("pos" to "first-all-follow"))
                                .build()
                )
                if (FollowStockArticleRouter.isOptimized(article)) {
                    view.openOptimizedArticle(article.url, article.contentId, article.serviceId,
                            StayingTimeLog.Origin.FOLLOWSTOCK.value)
                } else if (FollowStockArticleRouter.isDetail(article)) {
                    view.openDetailArticle(article.url, article.contentId, article.serviceId,
                            StayingTimeLog.Origin.FOLLOWSTOCK.value, null)
                } else {
                    view.openArticle(article.url, true, article.contentId)
                }
            }

            override fun onDigestMenu(digest: QuriosityDigest) {
                sendMenuClickLog(digest)
                view.showShareMenu(digest.title, digest.url, digest.cp)
            }

            override fun onTopicsShown() {
                saveTopicsUpdateTime()
            }

            override fun onCrossUseClick(url: String) {
                view.openBrowser(url, true)
            }

            override fun onTooltipTarget(itemView: View) {
                view.showTooltip(itemView)
            }

            override fun onTabAppealLinkClick(url: String) {
                handleTabAppealLink(url)
            }

            override fun onCampaignUrlClick(url: String) {
                view.openBrowser(url, true)
            }

            override fun onStreamShown() {
                saveLastVisitedTime()
            }

            override fun onTopicsTitleClick() {
                view.openTopicsList()
            }

            override fun hostFragment(): Fragment {
                return view.fragment
            }

            override fun videoController(): VideoEventListener {
                return provideVideoController()
            }

            override fun getVideoManager(): VideoManager = listVideoManager

            override fun onAdUrlClick(url: String) {
                view.openBrowser(url, true)
            }

            override fun onCampaignClick(campaign: Campaign) {
                handleCampaign(campaign)
            }

            override fun onTabAppealClick() {
                handleTabAppealTap()
            }

            /**
             * Same flow as onArticleClick, with the "digest" link and the digest origin.
             */
            override fun onDigestClick(digest: QuriosityDigest) {
                adjustService.trackEvent(AdjustService.AdjustEventType.TIMELINE_CLICK)
                firebaseService.logEvent(FirebaseEvent.TIMELINE)
                sendUserActionLog(digest.contentType, digest.contentId, "digest")
                if (digest.isOptimizedContent && OptimizedContentChecker.isValidServiceId(digest.serviceId)) {
                    view.openArticleDetail(
                            digest.url,
                            digest.contentId,
                            digest.serviceId,
                            StayingTimeLog.Origin.DIGEST.value,
                            null,
                            quriosityResponseManager.latest().bucketList
                    )
                } else {
                    view.openArticle(digest.url, true, digest.contentId)
                }
                view.markAsRead(digest.contentId)
            }

            /**
             * Saves the follow-stock last-visited time for the current login id. updateView and
             * requestFollowStock read it back.
             */
            override fun onFollowStockUpdated(updateTime: Long) {
                streamPreferenceRepository.setFollowStockLvt(updateTime, loginId())
            }

            override fun onTopicsMenu(headLine: TopicsHeadLine.HeadLine) {
                sendTopicsMenuClickLog(headLine)
                view.showShareMenu(headLine.share.title, headLine.share.url, null)
            }

            override fun onReloadClick() {
                view.reload()
            }

            override fun onFollowStockEditClick() {
                view.openFollowStock()
            }

            /**
             * Null or empty top-link URLs are ignored.
             */
            override fun onTopLinkClick(topLink: TopLink) {
                val url = topLink.url
                if (url != null && url.isNotEmpty()) {
                    view.openBrowser(url, true)
                }
            }

            override fun onSportsGameClick(data: FollowStockEntrySportsGameDetail) {
                view.openBrowser(data.url)
            }

            /**
             * Blank or missing landing URLs are ignored.
             */
            override fun onVideoAdClick(adData: VideoAdData) {
                val url = adData.landingUrl()
                if (url != null && !url.isBlank()) {
                    view.openBrowser(url, true)
                }
            }

            override fun onOptOutClick(optOutUrl: String) {
                view.openBrowser(optOutUrl, false)
            }

            /**
             * The paging guards in loadNextPage decide whether the request actually runs.
             */
            override fun onLoadNextPage() {
                loadNextPage()
            }

            override fun onFollowStockEditMenu(edit: FollowStockEntryEdit, entityIndex: Int) {
                sendFollowStockClickLog(entityIndex, null, edit.id)
                view.showShareMenu(edit.title, edit.url, null)
            }

            override fun onGoogleAdOptOutClick(optOutUrl: String) {
                view.openBrowser(optOutUrl, false)
            }

            override fun onArticleMenu(article: QuriosityArticle) {
                sendMenuClickLog(article)
                view.showShareMenu(article.title, article.url, article.cp)
            }

            /**
             * Trend ranking tabs go through openTab, so the same login and tab checks apply.
             */
            override fun onTrendRankingTabClick(tabId: String) = openTab(tabId)

            override fun onTrendRankingArticleClick(url: String, serviceId: String, contentId: String) =
                view.openOptimizedArticle(url, contentId, serviceId, StayingTimeLog.Origin.TREND.value)

            override fun onTrendRankingLinkClick(url: String) = view.openBrowser(url, true)
        }
    }

    // Reloads with a forced refresh. While another load is still running, the load guard drops
    // this call.
    override fun onLoggedIn() {
        load(true, false)
    }

    // Stops every load, page, appeal and tab-lookup subscription that this presenter holds.
    override fun destroy() {
        disposable.dispose()
        disposablePageNext.dispose()
        resumeDisposable?.dispose()
        disposableStreamTabs?.dispose()
    }

    companion object

    // Top-link response type compared by updateTopLink2nd. from copies the body and timestamp, or
    // keeps only the error when one is set.
    class TopLink2ndResponse : Response<TopLink2ndList> {
        constructor(body: TopLink2ndList?, timeStamp: Long) : super(body, timeStamp)

        constructor(throwable: Throwable) : super(throwable)

        companion object {
            // A response with an error becomes an error-only response. Otherwise body and
            // timestamp are copied, so timestamp comparisons still work.
            fun from(response: Response<TopLink2ndList>): TopLink2ndResponse {
                return if (response.error() == null) {
                    TopLink2ndResponse(response.body(), response.timeStamp)
                } else {
                    TopLink2ndResponse(response.error())
                }
            }
        }
    }

    // Topics response type compared by updateTopics, built the same way as TopLink2ndResponse.
    class TopicsResponse : Response<TopicsHeadLine> {
        constructor(body: TopicsHeadLine?, timeStamp: Long) : super(body, timeStamp)

        constructor(throwable: Throwable) : super(throwable)

        companion object {
            fun from(response: Response<TopicsHeadLine>): TopicsResponse {
                return if (response.error() == null) {
                    TopicsResponse(response.body(), response.timeStamp)
                } else {
                    TopicsResponse(response.error())
                }
            }
        }
    }
}
