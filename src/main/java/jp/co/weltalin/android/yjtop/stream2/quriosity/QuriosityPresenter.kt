/*
 * Loads a stream of Quriosity article pages together with top links, trend persons, a video-device
 * check and ads, keeps the latest responses, and renders them into a view. A refresh runs the four
 * sources in parallel, updates stored state on the main thread, then fetches ads as a second step.
 * loadNextPage appends further pages but does nothing while a refresh or another page request is
 * running, on the last page, or after an error. Load start, success, failure and cancellation are
 * posted to an EventBus, and RefreshEvent is received only between onResume and onPause.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import android.content.Context
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.bcookie.BcookieLoader
import jp.co.weltalin.android.yjtop.application.stream.QuriosityService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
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
import jp.co.weltalin.android.yjtop.domain.model.Tuple4
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.domain.util.ErrorPredicates
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.network.api.request.QuriosityRequestBuilder
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.stream2.StreamFragmentListener
import jp.co.weltalin.android.yjtop.video.VideoDecisionRepository
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import io.reactivex.functions.Predicate
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Single
import io.reactivex.Maybe
import org.greenrobot.eventbus.ThreadMode

/**
 * The three disposables start out disposed, so the first load and loadNextPage calls pass their
 * in-flight checks.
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
        private val context: Context,
        private val streamPreferenceRepository: StreamPreferenceRepository,
        private val eventBus: EventBus = EventBus.getDefault(),
        private val quriosityResponseManager: QuriosityResponseManager = QuriosityResponseManager(),
        private var disposable: Disposable = Disposables.disposed(),
        private var disposablePageNext: Disposable = Disposables.disposed(),
        private var disposableStreamTabs: Disposable = Disposables.disposed(),
        private val clock: Clock = Clock(),
        private val predicate: Predicate<Throwable> = ErrorPredicates.defaultPredicate(),
        private val eiCookieProvider: BcookieLoader = BcookieLoader(DomainRegistry.getInstance()),
        private val quriosityArticleCreator: QuriosityArticleCreator = QuriosityArticleCreator()
) : QuriosityController {
    // Replaced only when a new response has a different timestamp, so an unchanged response does
    // not trigger a render.
    private var topLinkResponse: Response<TopLink2ndList>? = null
    private var trendResponse: Response<TrendPersonList>? = null
    // Set to null whenever the page-0 articles change, so ads fetched for the old list are not
    // shown with the new one.
    var adResponse: Response<AdList>? = null
    // Set once render drops disliked articles; while true, updateState never picks the end-of-list
    // status.
    private var listChanged = false
    // Holds the negated non-target-device result; a change in that result forces a render.
    private var isInitial = true

    private val quriosityCursor: String
        get() {
            return quriosityResponseManager.firstRequestTime().toString()
        }

    // This source subscribes on the main thread, even though the zip that uses it subscribes on
    // io.
    private val videoDecisionSingle: Single<Boolean>
        get() {
            return videoDecisionRepository.isNonTargetDevice(context).subscribeOn(AppSchedulers.mainThread())
        }

    // Null when logged out; passed to the preference lookup in render.
    private val loginId: String?
        get() {
            return if (loginService.isLoggedIn) {
                loginService.getYid2()
            } else null
        }

    // Errors are turned into a Response that carries the throwable, so this Single does not fail
    // the zip; callers branch on body() instead.
    private fun quriosityPage(pageIndex: Int, firstRequestTime: Long, forceRefresh: Boolean):
            Single<Response<Quriosity>> {
        val quriosityRequestBuilder = QuriosityRequestBuilder()
                .setTabId(quriosityQueryCategory)
                .setPageIndex(pageIndex)
                .setFirstRequestTime(firstRequestTime)
                .setBuckets(bucketService.activeBuckets())
        return quriosityService.getQuriosity(eiCookieProvider.getBcookie(), quriosityRequestBuilder, forceRefresh)
                .onErrorReturn { e -> errorResponse(e) }
    }

    private fun errorResponse(t: Throwable): Response<Quriosity> {
        return Response(t)
    }

    // The flatMap lambda runs at subscription time, after the refresh step finishes in load, so
    // visibility and emptiness are checked against the refreshed state. The bucket id is null when
    // the first enum entry's experiment is not found or has another type. Errors accepted by
    // predicate complete quietly; others reach load's onError.
    private val refreshAdCompletable: Completable
        get() {
            val creator = Maybe.just(quriosityResponseManager)
            val adSingle = creator.flatMap { responseManager ->
                if (view.isUserVisible() && !responseManager.isEmpty()) {
                    val experiment = bucketService
                            .findBucket(ImageBannerAndCarouselAdBucket.values().first()
                                    .experimentId) as? ImageBannerAndCarouselAdBucket
                    val bucketId = experiment?.bucketId
                    adRetriever.retrieve(adUnitId, quriosityCursor, bucketId = bucketId)
                            .toMaybe()
                } else {
                    Maybe.empty()
                }
            }.subscribeOn(AppSchedulers.io()).observeOn(AppSchedulers.mainThread())
            return adSingle.doOnSuccess { response ->
                if (!response.equalTimeStamp(adResponse)) {
                    adResponse = response
                    render()
                }
            }.ignoreElement().onErrorComplete(predicate)
        }

    // Requests page 0 with the current time as the first request time. The zip fails only if the
    // top-link or video-decision source fails, because the other two sources replace errors with
    // values.
    private fun refreshCompletable(forceRefresh: Boolean): Completable {
        val topLinkSingle = streamFragmentListener.topLink2nd()
        val quriositySingle = quriosityPage(0, clock.currentTimeMillis(), forceRefresh)
        val tabsSingle = videoDecisionSingle
        val trendSingle = trendPersonsSingle()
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

                    // Compares with the stored page 0. On a change, a response with a body is
                    // stored and clears the error flag; a response without one empties the manager
                    // and sets the error flag.
                    val isUpdatedQuriosity = !quriosityResponseManager
                            .equalsResponse(0, quriosityResponse)
                    if (isUpdatedQuriosity) {
                        if (quriosityResponse.body() != null) {
                            quriosityResponseManager.add(quriosityResponse, true)
                            quriosityResponseManager.setError(false)
                        } else {
                            quriosityResponseManager.clear()
                            quriosityResponseManager.setError(true)
                        }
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
                    val enabledStreamTabsFragment = videoDecisionResponse
                    // Example: if the previous value was true and the device is now non-target,
                    // the value becomes false and a render is requested.
                    if (isInitial != enabledStreamTabsFragment) {
                        isInitial = enabledStreamTabsFragment
                        needsToRender = true
                    }

                    // Several changed parts still lead to a single render.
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
    }

    private fun onNextPageComplete() {
        disposablePageNext.dispose()
    }

    // Rebuilds the whole view from the stored responses. Disliked items are filtered first, then
    // view events, sections, articles and ads are sent, and the status code and onRefresh come
    // last.
    private fun render(isUpdatedQuriosity: Boolean = false) {
        val quriosityArticles = quriosityArticleCreator
                .excludeDislikeItems(quriosityResponseManager.articles)
        view.onViewEvent(quriosityArticles.isNotEmpty(),
                streamPreferenceRepository.getQuriosityLvt(loginId),
                quriosityResponseManager.latest().info)
        view.loadSection()
        // The list is rebuilt from stored state on every render, so each section is set again.
        topLinkResponse?.body()?.let {
            // Uses the top links for this stream category, or an empty list when there is no entry
            // for it.
            view.showTopLinks(it[streamCategory].orEmpty())
        }
        trendResponse?.let {
            view.showTrendPersons(trendResponse?.body())
        }
        view.showArticles(quriosityArticles)
        adResponse?.let {
            view.showAds(adResponse?.body())
        }
        // Example: 20 stored articles with 2 disliked give 18 shown, so listChanged becomes true.
        if (quriosityArticles.size != quriosityResponseManager.articles.size) {
            listChanged = true
        }
        updateState()
        view.onRefresh()
    }

    // The first matching condition wins. Example: with top links loaded, more items loadable, an
    // error and the last page all present, -3 is set.
    private fun updateState() {
        val needsLoadAll = topLinkResponse == null || quriosityResponseManager.hasNoResponse()
        val endOfList = !view.canLoadMore() && !listChanged
        val hasError = quriosityResponseManager.hasError()
        val isLastPage = quriosityResponseManager.isLastPage()

        if (needsLoadAll) {
            view.setStatusCode(-1)
        } else if (endOfList) {
            view.setStatusCode(-2)
        } else if (hasError) {
            view.setStatusCode(-3)
        } else if (isLastPage) {
            view.setStatusCode(-4)
        } else {
            view.setStatusCode(-1)
        }
    }

    // Stops a running refresh, page request and tabs request; load's doFinally then posts a
    // canceled result if the refresh had not finished.
    override fun dispose() {
        disposable.dispose()
        disposablePageNext.dispose()
        disposableStreamTabs.dispose()
    }

    override fun load(forceRefresh: Boolean) {
        // A refresh is still running because its disposable is stored in onSubscribe and disposed
        // only in doFinally.
        if (!disposable.isDisposed) {
            return
        }

        // Clears a previous error so this refresh, and later loadNextPage calls, are not blocked
        // by it.
        quriosityResponseManager.setError(false)
        // Stays false when the chain is disposed before it ends, so doFinally reports a
        // cancellation. It is set only by onError or onComplete.
        var completed = false

        // Ads are requested only after the refresh step completes successfully, because of
        // andThen.
        refreshCompletable(forceRefresh)
                .andThen(refreshAdCompletable)
                .doFinally {
                    onRefreshComplete()
                    if (!completed) eventBus.post(LoadEventResult.canceled(loadEventType))
                }
                .subscribe(object : CompletableObserver {
                    // Storing d here marks the refresh as running for the checks in load and
                    // loadNextPage.
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        eventBus.post(LoadEventMessage(loadEventType))
                    }

                    // Errors the predicate does not accept show the error state and post a failure
                    // result; doFinally still runs.
                    override fun onError(e: Throwable) {
                        completed = true
                        quriosityResponseManager.setError(true)
                        updateState()
                        eventBus.post(LoadEventResult.failure(loadEventType, e))
                    }

                    override fun onComplete() {
                        completed = true
                        eventBus.post(LoadEventResult.success(loadEventType, java.lang.Boolean.TRUE))
                    }
                })
    }

    // Logs a click link with the "article" slot and the article's content id on the given screen
    // section.
    override fun onArticleClick(sec: String, article: QuriosityArticle) {
        ServiceLogger2.sendLink("click", ServiceScreen(sec), LinkLog.create(sec, "article", article.contentId))
    }

    // Same as onArticleClick, but uses the "longpress" slot.
    override fun logArticleLongPress(sec: String, article: QuriosityArticle) {
        ServiceLogger2.sendLink("click", ServiceScreen(sec), LinkLog.create(sec, "longpress", article.contentId))
    }

    override fun loadNextPage() {
        // Refuses to page while a refresh or page request runs, after the last page, or after an
        // error. Only a later load clears the error.
        if (!disposable.isDisposed || !disposablePageNext.isDisposed
                || quriosityResponseManager.isLastPage()
                || quriosityResponseManager.hasError()) {
            return
        }

        // Reuses the stored first request time so every page belongs to the same stream snapshot
        // as page 0.
        val requestPage = quriosityResponseManager.nextPageIndex()
        quriosityPage(requestPage, quriosityResponseManager.firstRequestTime(), false)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe { disposablePageNext = it }
                .doOnSuccess { response ->
                    if (!quriosityResponseManager.equalsResponse(requestPage, response)) {
                        if (response.body() != null) {
                            quriosityResponseManager.add(response, false)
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

    // Delivered on the main thread; a forced reload runs only while the view is visible to the
    // user.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        if (view.isUserVisible()) {
            load(true)
        }
    }

    override fun onPause() {
        // Unregistering stops RefreshEvent delivery while paused; onResume registers again.
        eventBus.unregister(this)
    }

    override fun onResume() {
        eventBus.register(this)
    }
}
