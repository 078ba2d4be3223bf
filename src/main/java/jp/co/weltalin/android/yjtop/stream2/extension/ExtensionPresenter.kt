package jp.co.weltalin.android.yjtop.stream2.extension

import bp.StreamFragmentListener
import bp.StreamRequestChecker
import gl.StreamStateHolder
import gm.ErrorPredicateFactory
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import il.Clock
import `in`.EiCookieProvider
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.stream.ComicService
import jp.co.weltalin.android.yjtop.application.stream.QuriosityService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.Comic
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.Quriosity
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.domain.model.TopLink2ndList
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SettingPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.StreamPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.tuple.Tuple4
import jp.co.weltalin.android.yjtop.home.event.HomeEvents
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadingEvent
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleCreator
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityResponseManager
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import np.VideoDecisionRepository
import org.greenrobot.eventbus.ThreadMode
import qt.EventBus
import qt.Subscribe
import se.Completable
import se.CompletableObserver
import se.Maybe
import se.Single
import tm.QuriosityRequestBuilder
import uj.ConnectorFactory
import ul.RefreshEvent
import ve.Predicate
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService

internal class ExtensionPresenter(private val view: Contents.State,
                                  private val contextWrapper: ConnectorFactory,
                                  private val settingTab: StreamTabs.SettingTab,
                                  private val streamFragmentListener: StreamFragmentListener,
                                  private val quriosityService: QuriosityService,
                                  private val bucketService: BucketService,
                                  private val adRetriever: AdRetriever,
                                  private val loginService: LoginService,
                                  private val comicService: ComicService,
                                  private val videoDecisionRepository: VideoDecisionRepository,
                                  private val streamRequestCheckWrapper: StreamRequestChecker,
                                  private val streamStateHolder: StreamStateHolder,
                                  private val streamPreferenceRepository: StreamPreferenceRepository,
                                  private val eventBus: EventBus = EventBus.getDefault(),
                                  private val quriosityResponseManager: QuriosityResponseManager = QuriosityResponseManager(),
                                  private var disposable: Disposable = Disposables.disposed(),
                                  private var disposablePageNext: Disposable = Disposables.disposed(),
                                  private val clock: Clock = Clock(),
                                  private val predicate: Predicate<Throwable> = ErrorPredicateFactory.errorPredicate(),
                                  private val settingPreferenceRepository: SettingPreferenceRepository,
                                  private val screenSizeService: ScreenSizeService,
                                  private val eiCookieProvider: EiCookieProvider = EiCookieProvider(contextWrapper.getContext()),
                                  private val quriosityArticleCreator: QuriosityArticleCreator = QuriosityArticleCreator()): ToolSettingLabels {

    private var topLinkResponse: Response<TopLink2ndList>? = null
    var adResponse: Response<AdList>? = null
    private var needsRefresh = false
    private val streamCategory = StreamCategory.Extension(settingTab.id)
    private val loadType = LoadEvent.Type.STREAM
    private var initialLoad = true
    private var comicResponse = ComicService.emptyResponse()
    // This reads the first request time of the held pages, so ads are requested against the result
    // set currently shown.
    private val quriosityId: String
        get() = quriosityResponseManager.getFirstRequestTime().toString()

    private val decisionObservable: Single<Boolean>
        get() {
            return videoDecisionRepository.getDecision(contextWrapper.getContext()).G(AppSchedulers.mainThread())
        }

    private val loginId: String?
        get() = if (loginService.isLoggedIn()) loginService.getLoginId() else null

    private val pageId: String
        get() = "st_" + settingTab.getUltId()

    private fun fetchQuriosityPage(pageIndex: Int, firstRequestTime:Long, forceRefresh: Boolean): Single<Response<Quriosity>> {
        return quriosityService.getQuriosity(eiCookieProvider.getCookie(), QuriosityRequestBuilder()
                .tabId(settingTab.id)
                .pageIndex(pageIndex)
                .firstRequestTime(firstRequestTime)
                .editorsPick((settingTab.getEditorsPicksTimelineId() > 0))
                .bucket(bucketService.getBucket())
                , forceRefresh)
                .A { Response<Quriosity>(it) }
    }

    private fun refreshAdCompletable(): Completable {
        return Maybe
                .j(quriosityResponseManager)
                .h {
                    // Ads are requested only for a tab the user can see and whose response allows
                    // ads. Otherwise nothing is emitted and nothing is rendered.
                    if (view.isVisibleToUser() && !it.isAdDisabled()) {
                        adRetriever
                                .retrieve(settingTab.getAdUnitId(), quriosityId)
                                .K()
                    } else {
                        Maybe.g<Response<AdList>>()
                    }
                }
                .t(AppSchedulers.io())
                .l(AppSchedulers.mainThread())
                .f {
                    // Re-render only when the ad timestamp changed, which avoids redrawing for an
                    // identical ad list.
                    if (!it.equalTimeStamp(adResponse)) {
                        adResponse = it
                        renderView(false)
                    }
                }.i()
                .z(predicate)
    }

    private fun refreshCompletable(forceRefresh: Boolean): Completable {
        return Single
                .P(
                        fetchTopLinkStream(),
                        fetchQuriosityPage(0, clock.currentTimeMillis(), forceRefresh),
                        comicService.getComic(streamCategory),
                        decisionObservable
                ) { topLink: Response<TopLink2ndList>, quriosity: Response<Quriosity>, comic: Response<Comic>, isDecided: Boolean ->
                    Tuple4(topLink, quriosity, comic, isDecided)
                }
                .G(AppSchedulers.io())
                .y(AppSchedulers.mainThread())
                .n {
                    tuple ->
                    val topLink = tuple.first
                    val quriosity = tuple.second
                    val comic = tuple.third

                    // With no video decision, the list should jump back to the top. A change in
                    // either direction forces a render.
                    val needsJumpTop = !tuple.fourth
                    // Page 0 is checked with isSameResponse. An identical result leaves the stored
                    // pages and ads untouched.
                    val isUpdatedQuriosity = !quriosityResponseManager.isSameResponse(0, quriosity)
                    var isUpdated = false
                    if (isUpdatedQuriosity) {
                        if (quriosity.body() != null) {
                            quriosityResponseManager.addResponse(quriosity, true)
                            quriosityResponseManager.setFailed(false)
                        } else {
                            quriosityResponseManager.clear()
                            quriosityResponseManager.setFailed(true)
                        }
                        // New articles invalidate the old ads. Ads reappear only after
                        // refreshAdCompletable stores a fresh response.
                        adResponse = null
                        isUpdated = true
                    }
                    if (!topLink.equalTimeStamp(topLinkResponse)) {
                        topLinkResponse = topLink
                        isUpdated = true
                    }
                    if (!comic.equalTimeStamp(comicResponse)) {
                        comicResponse = comic
                        isUpdated = true
                    }
                    // initialLoad follows needsJumpTop, so it is true exactly when no decision was
                    // returned.
                    if (initialLoad != needsJumpTop) {
                        initialLoad = needsJumpTop
                        isUpdated = true
                    }
                    if (isUpdated) {
                        renderView(isUpdatedQuriosity = isUpdatedQuriosity)
                    }
                }.v()
                .z(predicate)
    }

    private fun fetchTopLinkStream(): Single<Response<TopLink2ndList>> {
        return streamFragmentListener
                .getTopLink2ndStream()
    }

    private fun refreshAll(forceRefresh: Boolean) {
        // A refresh is already running while this holds the subscription. onRefreshFinished
        // disposes it, and the disposed default lets the first refresh start.
        if (!disposable.isDisposed) {
            return
        }

        quriosityResponseManager.setFailed(false)

        refreshCompletable(forceRefresh)
                .j(refreshAdCompletable())
                .p { onRefreshFinished() }
                .a(object : CompletableObserver {
                    override fun onComplete() {
                        eventBus.post(HomeEvents.createLoadedEvent(loadType, true))
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onSubscribe(d: Disposable) {
                        // Keep the subscription so that refreshAll and loadNextPage can see a
                        // refresh is in progress.
                        disposable = d
                        eventBus.post(LoadingEvent(loadType))
                    }
                })
    }

    private fun onRefreshFinished() {
        disposable.dispose()
        if (needsRefresh) {
            view.reloadList()
        }
        // The finished event is posted on every completion path, after any list reload.
        eventBus.post(HomeEvents.createFinishedEvent(loadType))
    }

    private fun onNextPageFinished() {
        disposablePageNext.dispose()
        if (needsRefresh) {
            view.reloadList()
        }
    }

    private fun renderView(isUpdatedQuriosity: Boolean) {
        val articleCreator = quriosityArticleCreator
        val articles = articleCreator.excludeDislikeItems(quriosityResponseManager.getArticles())
        val editorPickListItems = articleCreator.excludeDislikeItems(quriosityResponseManager.getEditorPickItems())

        view.setHeader(articles.isNotEmpty(),
                streamPreferenceRepository.getUserSetting(loginId),
                quriosityResponseManager.getQuriosity().getInfo())

        topLinkResponse?.body()?.let { view.setTopLink(it[streamCategory]) }

        comicResponse.body()?.let { view.setComic(it) }

        view.setEditorPickItems(editorPickListItems)

        view.setArticles(articles)

        view.setInitialLoad(initialLoad)

        adResponse?.body()?.let { view.setAds(it.list) }

        view.setQuriosityUpdated(isUpdatedQuriosity)

        // Dislike filtering removed some articles.
        if (articles.size != quriosityResponseManager.getArticles().size) {
            needsRefresh = true
        }

        updateStatus()

        if (isUpdatedQuriosity) {
            view.onQuriosityUpdated()
        }
    }

    private fun updateStatus() {
        // The checks run in order and the first match wins. A missing top link or a failed page
        // takes priority over every other state.
        val firstPageFailed = topLinkResponse == null || quriosityResponseManager.isFailed()
        val secondPageFailed = view.hasItems() && !needsRefresh

        val end = quriosityResponseManager.isEnd()
        val empty = quriosityResponseManager.isEmpty()
        if (firstPageFailed) {
            view.setLoadState(-1)
        } else if (secondPageFailed) {
            view.setLoadState(-2)
        } else if (end) {
            view.setLoadState(-3)
        } else if (empty) {
            view.setLoadState(-4)
        } else {
            view.setLoadState(-1)
        }
    }

    override fun dispose() {
        // This cancels both the full refresh and any page load that is in progress.
        disposable.dispose()
        disposablePageNext.dispose()
    }

    override fun getPageId(): String {
        return pageId;
    }

    override fun loadNextPage() {
        // Skip while a full refresh or another page load is running, when nothing has loaded yet,
        // or when the last page has been reached.
        if (!disposable.isDisposed ||
                !disposablePageNext.isDisposed ||
                quriosityResponseManager.isEmpty() ||
                quriosityResponseManager.isEnd()) {
            return
        }

        val index = quriosityResponseManager.getNextPageIndex()
        // Reuse the first request time from page 0 so that every later page belongs to the same
        // result set.
        val quriosityId = quriosityResponseManager.getFirstRequestTime()
        fetchQuriosityPage(index, quriosityId, false)
                .G(AppSchedulers.io())
                .y(AppSchedulers.mainThread())
                .m { disposablePageNext = it }
                .n {
                    response ->
                    if (!quriosityResponseManager.isSameResponse(index, response)) {
                        if (response.body() != null) {
                            quriosityResponseManager.addResponse(response, false)
                            quriosityResponseManager.setFailed(false)
                        } else {
                            quriosityResponseManager.setFailed(true)
                        }
                        renderView(false)
                    }
                }
                .j { onNextPageFinished() }
                .C()
    }

    override fun refresh() {
        // A manual refresh is not forced and runs only when the request checker allows it.
        if (streamRequestCheckWrapper.isAvailable) {
            refreshAll(false)
        }
    }

    override fun canLoadMore(): Boolean {
        // This is true whenever any page is held, even after the last page was reached.
        return !quriosityResponseManager.isEmpty()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        // Only the visible tab reacts, and the event always forces a refresh.
        if (view.isVisibleToUser()) {
            refreshAll(true)
        }
    }

    override fun onPause() {
        eventBus.unregister(this)
    }

    override fun onResume() {
        // Registering before the refresh means a RefreshEvent can be received from here until
        // onPause unregisters.
        eventBus.register(this)
        if (streamRequestCheckWrapper.needsRequest()) {
            refreshAll(streamStateHolder.needsForceRefresh(streamCategory))
            // The force flag is consumed once, so only the first resume after it was set bypasses
            // the cache.
            streamStateHolder.setNeedsForceRefresh(streamCategory, false)
        }

        view.setFontSize(
            if (view.isFontSizeEnabled()) settingPreferenceRepository.getFontSizeType() else FontSizeType.DEFAULT,
            screenSizeService.getScreenSize())
        view.setQuriosityUpdated(false)
    }
}
