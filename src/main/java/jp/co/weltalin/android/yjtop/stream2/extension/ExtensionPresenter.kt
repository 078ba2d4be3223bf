/*
 * Loads and renders one extension stream tab: the top links, the paged article stream, a comic, a
 * video-device decision and ads, and it keeps the footer state in step. A refresh zips the four
 * first-page sources, merges the changed ones into the presenter's fields and the
 * QuriosityResponseManager, calls renderView, and only after that requests ads. Next pages are
 * appended through loadNextPage, which never runs alongside a refresh. The two Disposable fields
 * act as busy flags, and load progress, success, failure or cancelation is posted on the EventBus.
 * onResume and onPause register and unregister the presenter for RefreshEvent, so they must be
 * called in pairs.
 */
package jp.co.weltalin.android.yjtop.stream2.extension

import android.content.Context
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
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
import jp.co.weltalin.android.yjtop.domain.model.Tuple4
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleCreator
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityResponseManager
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.video.VideoDecisionRepository
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Predicate
import jp.co.weltalin.android.yjtop.application.bcookie.BcookieLoader
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.domain.stream.StreamStateHolder
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.domain.util.ErrorPredicates
import jp.co.weltalin.android.yjtop.network.api.request.QuriosityRequestBuilder
import jp.co.weltalin.android.yjtop.stream2.StreamFragmentListener
import jp.co.weltalin.android.yjtop.stream2.quriosity.NetworkStatus

/**
 * disposable and disposablePageNext start out already disposed, so the first refreshAll and
 * loadNextPage pass their "nothing in flight" guards.
 */
internal class ExtensionPresenter(private val view: ExtensionView,
                                  private val context: Context,
                                  private val settingTab: StreamTabs.SettingTab,
                                  private val streamFragmentListener: StreamFragmentListener,
                                  private val quriosityService: QuriosityService,
                                  private val bucketService: BucketService,
                                  private val adRetriever: AdRetriever,
                                  private val loginService: LoginService,
                                  private val comicService: ComicService,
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
                                  private val quriosityArticleCreator: QuriosityArticleCreator = QuriosityArticleCreator()) {

    // Stays null until the first refresh succeeds, and updateStatus treats a null value as a
    // failed first page.
    private var topLinkResponse: Response<TopLink2ndList>? = null
    // Reset to null whenever the first article page changes, so ads from an older stream are not
    // drawn until refreshAdCompletable stores new ones.
    var adResponse: Response<AdList>? = null
    // Set by renderView and consumed by onRefreshFinished or onNextPageFinished, which reload the
    // list once the running load has ended.
    private var needsRefresh = false
    private val streamCategory = StreamCategory.Extension(settingTab.id)
    private val loadType = LoadEvent.Type.STREAM
    // Holds the negation of the last video decision, and its value is passed to
    // view.setVideoTargetDevice.
    private var initialLoad = true
    // Starts as the service's empty response, so renderView can call body() on it without a null
    // check.
    private var comicResponse = ComicService.emptyResponse()
    // The first page's request time as a string, sent with every ad request so the ads share one
    // id with the current stream session.
    private val quriosityId: String
        get() = quriosityResponseManager.firstRequestTime().toString()

    // Subscribed on the main scheduler even when zipped inside refreshCompletable, whose
    // subscribeOn(io) does not override it.
    private val decisionObservable: Single<Boolean>
        get() {
            return videoDecisionRepository.isNonTargetDevice(context).subscribeOn(AppSchedulers.main())
        }

    // The login id is given only to a logged-in user and is null otherwise; it selects the stored
    // value read in renderView.
    private val loginId: String?
        get() = if (loginService.isLoggedIn) loginService.getYid2() else null

    // Prefixes the tab's ultId, so an ultId of "abc" gives "st_abc".
    val pageId: String
        get() = "st_" + settingTab.ultId

    // A failed request is turned into a Response built from the throwable, so this Single emits
    // instead of erroring, and it cannot make the zip in refreshCompletable or the page load fail.
    private fun fetchQuriosityPage(pageIndex: Int, firstRequestTime:Long, forceRefresh: Boolean): Single<Response<Quriosity>> {
        return quriosityService.getQuriosity(eiCookieProvider.getBcookie(), QuriosityRequestBuilder()
                .setTabId(settingTab.id)
                .setPageIndex(pageIndex)
                .setFirstRequestTime(firstRequestTime)
                .setBuckets(bucketService.activeBuckets())
                , forceRefresh)
                .onErrorReturn { Response<Quriosity>(it) }
    }

    // Runs after refreshCompletable, and a response whose timestamp equals the stored one causes
    // no re-render.
    private fun refreshAdCompletable(): Completable {
        return Maybe
                .just(quriosityResponseManager)
                .flatMap {
                    // Ads are requested only for a tab the user can see and whose stream has
                    // contents. Otherwise nothing is emitted and nothing is rendered.
                    if (view.isUserVisible() && !it.isNoContents()) {
                        adRetriever
                                .retrieve(settingTab.adUnitId, quriosityId)
                                .toMaybe()
                    } else {
                        Maybe.empty<Response<AdList>>()
                    }
                }
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.main())
                .doOnSuccess {
                    // renderView(false) here redraws the list with the new ads but never calls
                    // view.refresh.
                    if (!it.equalTimeStamp(adResponse)) {
                        adResponse = it
                        renderView(false)
                    }
                }.ignoreElement()
                .onErrorComplete(predicate)
    }

    // Zips four sources, so any one error fails the whole refresh; errors matched by predicate are
    // swallowed as completion, and the rest reach onError in refreshAll.
    private fun refreshCompletable(forceRefresh: Boolean): Completable {
        return Single
                .zip(
                        fetchTopLinkStream(),
                        fetchQuriosityPage(0, clock.now(), forceRefresh),
                        comicService.getComic(streamCategory),
                        decisionObservable
                ) { topLink: Response<TopLink2ndList>, quriosity: Response<Quriosity>, comic: Response<Comic>, isDecided: Boolean ->
                    Tuple4(topLink, quriosity, comic, isDecided)
                }
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.main())
                .doOnSuccess {
                    // Each part is compared with what is already held, and the view is rendered at
                    // most once, only if at least one part changed.
                    tuple ->
                    val topLink = tuple.first
                    val quriosity = tuple.second
                    val comic = tuple.third

                    // If the device decision emits true, needsJumpTop is false and initialLoad is
                    // moved to false below.
                    val needsJumpTop = !tuple.fourth
                    // Page 0 is compared against the stored page 0; a forced refresh that returns
                    // identical content leaves the articles and ads untouched.
                    val isUpdatedQuriosity = !quriosityResponseManager.equalsResponse(0, quriosity)
                    var isUpdated = false
                    if (isUpdatedQuriosity) {
                        // A response with a body replaces the stored pages, while one without a
                        // body empties them and sets the error flag that updateStatus reads.
                        if (quriosity.body() != null) {
                            quriosityResponseManager.add(quriosity, true)
                            quriosityResponseManager.setError(false)
                        } else {
                            quriosityResponseManager.clear()
                            quriosityResponseManager.setError(true)
                        }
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
                    // A changed decision alone is enough to trigger a render, so the video setting
                    // reaches the view even when no content changed.
                    if (initialLoad != needsJumpTop) {
                        initialLoad = needsJumpTop
                        isUpdated = true
                    }
                    // isUpdatedQuriosity is passed on so that view.refresh runs only when the
                    // article pages changed.
                    if (isUpdated) {
                        renderView(isUpdatedQuriosity = isUpdatedQuriosity)
                    }
                }.ignoreElement()
                .onErrorComplete(predicate)
    }

    // Top links come from the hosting fragment's listener and are not requested by this presenter.
    private fun fetchTopLinkStream(): Single<Response<TopLink2ndList>> {
        return streamFragmentListener
                .topLink2nd()
    }

    // Posts LoadEventMessage when the refresh subscribes, then exactly one of success, failure or
    // canceled.
    private fun refreshAll(forceRefresh: Boolean) {
        // Only one refresh runs at a time; a second call while one is in flight is dropped, not
        // queued.
        if (!disposable.isDisposed) {
            return
        }

        // The error flag is cleared up front so a failure from an earlier refresh does not set the
        // footer while this one runs.
        quriosityResponseManager.setError(false)
        // Stays false only when the chain is disposed before a terminal event; doFinally runs
        // after onComplete or onError, so it sees the final value.
        var completed = false

        // Ads are chained with andThen, so they are requested only after the stream part has
        // completed and its render has run.
        refreshCompletable(forceRefresh)
                .andThen(refreshAdCompletable())
                .doFinally { onRefreshFinished(completed) }
                .subscribe(object : CompletableObserver {
                    // Reports success even when nothing changed or an error was swallowed by
                    // predicate.
                    override fun onComplete() {
                        completed = true
                        eventBus.post(LoadEventResult.success(loadType, true))
                    }

                    // The footer is updated here because no renderView runs on this path.
                    override fun onError(e: Throwable) {
                        completed = true
                        quriosityResponseManager.setError(true)
                        updateStatus()
                        eventBus.post(LoadEventResult.failure(loadType, e))
                    }

                    // Storing the disposable marks the refresh as busy for the guards in
                    // refreshAll and loadNextPage.
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        eventBus.post(LoadEventMessage(loadType))
                    }
                })
    }

    // Disposing here turns the busy flag back to idle, so a new refresh or page load may start.
    private fun onRefreshFinished(completed: Boolean) {
        disposable.dispose()
        if (needsRefresh) {
            view.reloadList()
            needsRefresh = false
        }
        // A refresh disposed before its success or failure is posted as canceled, after any list reload.
        if (!completed) eventBus.post(LoadEventResult.canceled(loadType))
    }

    // Same idle reset and deferred list reload as onRefreshFinished, but nothing is posted on the
    // bus.
    private fun onNextPageFinished() {
        disposablePageNext.dispose()
        if (needsRefresh) {
            view.reloadList()
            needsRefresh = false
        }
    }

    // Always pushes the full state to the view, so each add call must replace what the view shows
    // rather than append to it.
    private fun renderView(isUpdatedQuriosity: Boolean) {
        val articleCreator = quriosityArticleCreator
        val articles = articleCreator.excludeDislikeItems(quriosityResponseManager.articles)
        val editorPickListItems = articleCreator.excludeDislikeItems(quriosityResponseManager.digests)

        // The first argument tells whether any article is left after dislike filtering.
        view.logPageView(articles.isNotEmpty(),
                streamPreferenceRepository.getQuriosityLvt(loginId),
                quriosityResponseManager.latest().info)

        // Top links are picked out by this tab's stream category from the shared top-link list.
        topLinkResponse?.body()?.let { view.addTopLinks(it[streamCategory]) }

        comicResponse.body()?.let { view.addComic(it) }

        view.addDigests(editorPickListItems)

        view.addArticles(articles)

        view.setVideoTargetDevice(initialLoad)

        adResponse?.body()?.let { view.addAds(it.list) }

        view.notifyQuriosityUpdated(isUpdatedQuriosity)

        // Dislike filtering removed some articles.
        if (articles.size != quriosityResponseManager.articles.size) {
            needsRefresh = true
        }

        // Runs after needsRefresh may have been set, so the footer choice sees the pending reload.
        updateStatus()

        // Only a changed article page makes the view refresh; ad-only and next-page renders skip
        // it.
        if (isUpdatedQuriosity) {
            view.refresh()
        }
    }

    // The first matching condition wins, checked in the order shown.
    private fun updateStatus() {
        // Covers both no top links received yet and the error flag set by a failed or bodyless
        // article response.
        val firstPageFailed = topLinkResponse == null || quriosityResponseManager.hasError()
        // True only when the view can load more and no reload is pending after dislike filtering.
        val secondPageFailed = view.canLoadMore() && !needsRefresh

        val end = quriosityResponseManager.isLastPage()
        val empty = quriosityResponseManager.isEmpty()
        if (firstPageFailed) {
            view.setFooterViewType(-1)
        } else if (secondPageFailed) {
            view.setFooterViewType(-2)
        } else if (end) {
            view.setFooterViewType(-3)
        } else if (empty) {
            view.setFooterViewType(-4)
        } else {
            view.setFooterViewType(-1)
        }
    }

    // If a refresh is running, disposing it fires doFinally, and a canceled result is posted on
    // the bus.
    fun dispose() {
        disposable.dispose()
        disposablePageNext.dispose()
    }

    // Returns without loading while a refresh or another page load runs, before any stream exists,
    // and after the last page.
    fun loadNextPage() {
        if (!disposable.isDisposed ||
                !disposablePageNext.isDisposed ||
                quriosityResponseManager.isEmpty() ||
                quriosityResponseManager.isLastPage()) {
            return
        }

        // The next page reuses the first page's request time, so every page of one stream is tied
        // to the same session.
        val index = quriosityResponseManager.nextPageIndex()
        val quriosityId = quriosityResponseManager.firstRequestTime()
        // Errors are ignored in subscribe because fetchQuriosityPage already turns them into a
        // Response.
        fetchQuriosityPage(index, quriosityId, false)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.main())
                .doOnSubscribe { disposablePageNext = it }
                .doOnSuccess {
                    response ->
                    if (!quriosityResponseManager.equalsResponse(index, response)) {
                        if (response.body() != null) {
                            quriosityResponseManager.add(response, false)
                            quriosityResponseManager.setError(false)
                        } else {
                            // A bodyless page sets the error flag but keeps the pages already
                            // loaded, unlike a bodyless first page in a refresh.
                            quriosityResponseManager.setError(true)
                        }
                        renderView(false)
                    }
                }
                .doFinally { onNextPageFinished() }
                .subscribe({}, {})
    }

    // A non-forced refresh, started only when the network status reports available.
    fun refresh() {
        if (streamRequestCheckWrapper.isAvailable()) {
            refreshAll(false)
        }
    }

    // Depends only on whether any stream content is held, not on whether the last page was
    // reached.
    fun canLoadMore(): Boolean {
        return !quriosityResponseManager.isEmpty()
    }

    // A RefreshEvent forces a refresh, but only for the tab the user can see.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        if (view.isUserVisible()) {
            refreshAll(true)
        }
    }

    // Unregistering here pairs with the registration in onResume; EventBus rejects registering the
    // same subscriber twice.
    fun onPause() {
        eventBus.unregister(this)
    }

    fun onResume() {
        eventBus.register(this)
        // Whether the refresh is forced comes from the shared state holder, and the flag is
        // cleared right after so it applies only once.
        if (streamRequestCheckWrapper.shouldRefresh()) {
            refreshAll(streamStateHolder.needsRefresh(streamCategory))
            streamStateHolder.setNeedsRefresh(streamCategory, false)
        }

        // With the default system font scale the font size set in the app's settings is used, and
        // otherwise FontSizeType.DEFAULT.
        view.applyFontSize(
            if (view.isDefaultFontScale) settingPreferenceRepository.getFontSizeType() else FontSizeType.DEFAULT,
            screenSizeService.isTablet)
        view.notifyQuriosityUpdated(false)
    }
}
