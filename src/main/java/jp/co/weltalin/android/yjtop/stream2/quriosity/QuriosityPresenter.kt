package jp.co.weltalin.android.yjtop.stream2.quriosity

import stream.StreamFragmentListener
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.stream.QuriosityService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.bucket.ImageBannerAndCarouselAdBucket
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.Quriosity
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TopLink2ndList
import jp.co.weltalin.android.yjtop.domain.model.TrendPersonList
import jp.co.weltalin.android.yjtop.domain.repository.preference2.StreamPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.tuple.Tuple4
import jp.co.weltalin.android.yjtop.home.WebViewDelegate
import jp.co.weltalin.android.yjtop.home.event.HomeEvents
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadingEvent
import jp.co.weltalin.android.yjtop.servicelogger.event.ClickEvent
import video.VideoDecisionRepository
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import servicelog.ServiceHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import request.QuriosityRequestBuilder
import wrapper.ConnectorFactory
import refresh.RefreshEvent
import io.reactivex.functions.Predicate
import error.ErrorPredicateFactory
import clock.Clock
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Single
import io.reactivex.Maybe
import org.greenrobot.eventbus.ThreadMode
import cookie.EiCookieProvider

/**
 * Presenter for one quriosity stream tab. Only one full refresh and one next-page load run at a
 * time, each tracked by its own Disposable; a finished load is marked by a disposed handle, which
 * is why all three start as Disposables.disposed().
 */
class QuriosityPresenter(
        private val view: QuriosityView2,
        private val streamCategory: StreamCategory,
        private val quriosityQueryCategory: String,
        private val adUnitId: String,
        private val loadEventType: LoadEvent.Type,
        private val streamFragmentListener: StreamFragmentListener,
        private val quriosityService: QuriosityService,
        private val trendPersonListener: TrendPersonListener,
        private val bucketService: BucketService,
        private val adRetriever: AdRetriever,
        private val loginService: LoginService,
        private val videoDecisionRepository: VideoDecisionRepository,
        private val contextWrapper: ConnectorFactory,
        private val moduleHostStatus: WebViewDelegate,
        private val streamPreferenceRepository: StreamPreferenceRepository,
        private val eventBus: EventBus = EventBus.getDefault(),
        private val quriosityResponseManager: QuriosityResponseManager = QuriosityResponseManager(),
        private var disposable: Disposable = Disposables.disposed(),
        private var disposablePageNext: Disposable = Disposables.disposed(),
        private var disposableStreamTabs: Disposable = Disposables.disposed(),
        private val clock: Clock = Clock(),
        private val predicate: Predicate<Throwable> = ErrorPredicateFactory.create(),
        private val eiCookieProvider: EiCookieProvider = EiCookieProvider(contextWrapper.context()),
        private val quriosityArticleCreator: QuriosityArticleCreator = QuriosityArticleCreator()
) : QuriosityPresenterContract {
    private var topLinkResponse: Response<TopLink2ndList>? = null
    private var trendResponse: Response<TrendPersonList>? = null
    var adResponse: Response<AdList>? = null
    private var listChanged = false
    private var isInitial = true

    private val quriosityCursor: String
        get() {
            return quriosityResponseManager.firstRequestTime().toString()
        }

    private val videoDecisionSingle: Single<Boolean>
        get() {
            return videoDecisionRepository.isVideoEnabled(contextWrapper.context()).subscribeOn(AppSchedulers.mainThread())
        }

    private val loginId: String?
        get() {
            // Logged-out users get a null id, so stream settings are looked up without a user.
            return if (loginService.isLoggedIn()) {
                loginService.userId()
            } else null
        }

    private fun quriosityPage(pageIndex: Int, firstRequestTime: Long, forceRefresh: Boolean):
            Single<Response<Quriosity>> {
        val quriosityRequestBuilder = QuriosityRequestBuilder()
                .category(quriosityQueryCategory)
                .page(pageIndex)
                .firstRequestTime(firstRequestTime)
                .bucket(bucketService.bucketParam())
        return quriosityService.fetchQuriosity(eiCookieProvider.eiCookie(), quriosityRequestBuilder, forceRefresh)
                .onErrorReturn { e -> errorResponse(e) }
    }

    private fun errorResponse(t: Throwable): Response<Quriosity> {
        return Response(t)
    }

    private val refreshAdCompletable: Completable
        get() {
            val creator = Maybe.just(quriosityResponseManager)
            val adSingle = creator.flatMap { responseManager ->
                if (view.isVisibleToUser() && !responseManager.isEmpty()) {
                    val experiment = bucketService
                            .bucket(ImageBannerAndCarouselAdBucket.values().first()
                                    .experimentId) as? ImageBannerAndCarouselAdBucket
                    val bucketId = experiment?.bucketId
                    // The ad request is keyed by the first request time of the current paging
                    // sequence.
                    adRetriever.retrieve(adUnitId, quriosityCursor, bucketId = bucketId)
                            .toMaybe()
                } else {
                    Maybe.empty()
                }
            }.subscribeOn(AppSchedulers.io()).observeOn(AppSchedulers.mainThread())
            return adSingle.doOnSuccess { response ->
                if (!response.equalTimeStamp(adResponse)) {
                    adResponse = response
                    view.onAdsUpdated()
                    render()
                }
            }.ignoreElement().onErrorComplete(predicate)
        }

    private fun refreshCompletable(forceRefresh: Boolean): Completable {
        val topLinkSingle = streamFragmentListener.loadTopLink2ndList()
        // Page 0 is always requested with the current time, which starts a new paging sequence.
        val quriositySingle = quriosityPage(0, clock.currentTimeMillis(), forceRefresh)
        val tabsSingle = videoDecisionSingle
        val trendSingle = trendPersonsSingle()
        // Quriosity and trend failures become responses (error or empty), so only a top-link or
        // video-decision failure fails the whole zip.
        return Single.zip(topLinkSingle, quriositySingle, tabsSingle, trendSingle)
        { a, b, c, d -> Tuple4(a, b, c, d) }
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnSuccess {
                    val topLinkResponse = it.first
                    val quriosityResponse = it.second
                    val videoDecisionResponse = !it.third
                    val trendResponse = it.fourth

                    var needsToRender = false

                    val isUpdatedQuriosity = !quriosityResponseManager
                            .isSameResponse(0, quriosityResponse)
                    // An unchanged first page is skipped so identical data does not rebuild the
                    // list.
                    if (isUpdatedQuriosity) {
                        if (quriosityResponse.body() != null) {
                            quriosityResponseManager.addResponse(quriosityResponse, true)
                            quriosityResponseManager.setError(false)
                        } else {
                            quriosityResponseManager.clear()
                            quriosityResponseManager.setError(true)
                        }
                        // Ads are dropped whenever the first page changes; refreshAdCompletable
                        // then fetches them again for the new list.
                        adResponse = null
                        needsToRender = true
                    }
                    if (!topLinkResponse.equalTimeStamp(this.topLinkResponse)) {
                        this.topLinkResponse = topLinkResponse
                        needsToRender = true
                    }
                    if (!trendResponse.equalTimeStamp(this.trendResponse)) {
                        this.trendResponse = trendResponse
                        needsToRender = true
                    }
                    val enabledStreamTabsFragment = !moduleHostStatus.isHidden() &&
                            videoDecisionResponse
                    // isInitial holds the current stream-tabs flag, so a render is needed only
                    // when it flips.
                    if (isInitial != enabledStreamTabsFragment) {
                        isInitial = enabledStreamTabsFragment
                        needsToRender = true
                    }

                    if (needsToRender) {
                        render(isUpdatedQuriosity = isUpdatedQuriosity)
                    }
                }
                .ignoreElement()
                .onErrorComplete(predicate)
    }

    private fun trendPersonsSingle(): Single<Response<TrendPersonList>> {
        return trendPersonListener.loadTrendPersonList().onErrorReturnItem(Response.empty())
    }

    private fun onRefreshComplete() {
        disposable.dispose()
        if (listChanged) {
            view.onListChanged()
        }
        eventBus.post(HomeEvents.loadFinished(loadEventType))
    }

    private fun onNextPageComplete() {
        disposablePageNext.dispose()
        if (listChanged) {
            view.onListChanged()
        }
    }

    private fun render(isUpdatedQuriosity: Boolean = false) {
        val quriosityArticles = quriosityArticleCreator
                .excludeDislikeItems(quriosityResponseManager.items())
        view.setupHeader(quriosityArticles.isNotEmpty(),
                streamPreferenceRepository.streamSetting(loginId),
                quriosityResponseManager.quriosity().info)
        // The list is rebuilt from stored state on every render, so each section is set again
        // after clearing.
        view.clearItems()
        topLinkResponse?.body()?.let {
            view.setTopLinks(it[streamCategory])
        }
        trendResponse?.let {
            view.setTrendPersons(trendResponse?.body())
        }
        view.setArticles(quriosityArticles)
        view.setStreamTabsEnabled(isInitial)
        view.setExtras(quriosityResponseManager.extras)
        view.prepareAds()
        adResponse?.let {
            view.setAds(adResponse?.body())
        }
        view.setQuriosityUpdated(isUpdatedQuriosity)
        // Disliked items were filtered out, so the shown list differs from the fetched one; this
        // also keeps the footer from reporting end-of-list.
        if (quriosityArticles.size != quriosityResponseManager.items().size) {
            listChanged = true
        }
        updateState()
        if (isUpdatedQuriosity) {
            view.onQuriosityUpdated()
        }
    }

    private fun updateState() {
        val needsLoadAll = topLinkResponse == null || quriosityResponseManager.isLoading()
        val endOfList = view.isScrolledToEnd() && !listChanged
        val hasError = quriosityResponseManager.hasError()
        val isLastPage = quriosityResponseManager.isLastPage()

        // The first matching state wins, so loading takes priority over end-of-list, error and
        // last page.
        if (needsLoadAll) {
            view.setFooterState(-1)
        } else if (endOfList) {
            view.setFooterState(-2)
        } else if (hasError) {
            view.setFooterState(-3)
        } else if (isLastPage) {
            view.setFooterState(-4)
        } else {
            view.setFooterState(-1)
        }
    }

    override fun dispose() {
        disposable.dispose()
        disposablePageNext.dispose()
        disposableStreamTabs.dispose()
    }

    // A refresh already in flight wins and this call is dropped. The handle is set in onSubscribe
    // and disposed again in doFinally, so the next call can start.
    override fun load(forceRefresh: Boolean) {
        if (!disposable.isDisposed) {
            return
        }

        quriosityResponseManager.setError(false)

        // The ad step runs only after the stream refresh completes, because it needs the new item
        // list and cursor. A refresh error that the predicate accepts is completed away, so ads
        // are still fetched after it.
        refreshCompletable(forceRefresh)
                .andThen(refreshAdCompletable)
                .doFinally { onRefreshComplete() }
                .subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        eventBus.post(LoadingEvent(loadEventType))
                    }

                    // Errors the predicate does not accept end here with no further handling;
                    // doFinally still runs, so loadFinished is posted.
                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                        eventBus.post(HomeEvents.loadCompleted(loadEventType, java.lang.Boolean.TRUE))
                    }
                })
    }

    override fun onArticleClick(sec: String, article: QuriosityArticle) {
        ServiceHolder.log(ClickEvent.create(sec, "article", article.contentId))
    }

    override fun loadNextPage() {
        // A next page never overlaps a refresh or another page, and is not requested after the
        // last page or after a failed page.
        if (!disposable.isDisposed || !disposablePageNext.isDisposed
                || quriosityResponseManager.isLastPage()
                || quriosityResponseManager.hasError()) {
            return
        }

        val requestPage = quriosityResponseManager.nextPageIndex()
        // Later pages reuse the first page's request time, so every page is asked for against the
        // same point in time as page 0.
        quriosityPage(requestPage, quriosityResponseManager.firstRequestTime(), false)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe { disposablePageNext = it }
                .doOnSuccess { response ->
                    if (!quriosityResponseManager.isSameResponse(requestPage, response)) {
                        if (response.body() != null) {
                            quriosityResponseManager.addResponse(response, false)
                            quriosityResponseManager.setError(false)
                        } else {
                            quriosityResponseManager.setError(true)
                        }

                        render()
                    }
                }
                .doFinally { onNextPageComplete() }
                .subscribe()
    }

    // Delivered on the main thread, and only while registered between onResume and onPause; hidden
    // tabs ignore the event.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        if (view.isVisibleToUser()) {
            load(true)
        }
    }

    override fun onPause() {
        eventBus.unregister(this)
    }

    // EventBus throws if the same subscriber is registered twice, so this must stay paired with
    // onPause.
    override fun onResume() {
        eventBus.register(this)
    }
}
