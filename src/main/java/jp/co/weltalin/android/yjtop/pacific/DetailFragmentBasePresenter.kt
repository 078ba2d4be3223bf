/*
 * Runs an article detail screen: it loads the linked recommendation contents, the related theme
 * articles, the search placeholder and two ad slots, and it turns menu, share, search, URL and
 * travel-log actions into calls on the view and into logs. Linked contents flow through
 * requestLinkedContents, which calls getLinkedContents and then getAd, merges the results with
 * pacificService.mergeArticleList and redraws only when a timestamp changed. Several pieces of
 * state are shared between calls. themeArticleResponse is filled by requestThemeArticleRelated and
 * read during the merge, and setArticle must run before ads are requested because it creates the
 * ad services and sets contentId and the share fields. Each request keeps its own Disposable,
 * which is disposed when that request restarts and in onPause, and release also frees the current
 * mmon ad.
 */
package jp.co.weltalin.android.yjtop.pacific

import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import com.google.android.gms.ads.nativead.NativeAd
import android.content.Context
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ads.AdService
import jp.co.weltalin.android.yjtop.application.ads.GoogleAdService
import jp.co.weltalin.android.yjtop.application.home.PromotionsService
import jp.co.weltalin.android.yjtop.application.pacific.PacificService
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.application.stream.StreamTabsService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.bucket.MmonGoogleAdBucket
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.GoogleAd
import jp.co.weltalin.android.yjtop.domain.model.LinkedContents
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.model.Promotions
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import jp.co.weltalin.android.yjtop.domain.pacific.OptOutTravelLogInfo
import jp.co.weltalin.android.yjtop.domain.pacific.PacificDetailSource
import jp.co.weltalin.android.yjtop.domain.pacific.ArticleTravelLogInfo
import jp.co.weltalin.android.yjtop.domain.pacific.TravelLogInfo
import jp.co.weltalin.android.yjtop.servicelogger.event.LogEvent
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleCreator
import jp.co.weltalin.android.yjtop.video.AdVideoManager
import jp.co.weltalin.android.yjtop.video.VideoLogFormatter
import jp.co.weltalin.android.yjtop.video.VideoManager
import jp.co.weltalin.android.yjtop.video.VideoPlayerView
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2 as ServiceHolder
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.pacific.LogModule
import jp.co.weltalin.android.yjtop.servicelogger.screen.pacific.PageParamBuilder
import jp.co.weltalin.android.yjtop.application.ads.AdRequestExtras as CustomEventParams
import jp.co.weltalin.android.ads.data.YdnAdData as MuteData
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.functions.Consumer
import jp.co.weltalin.android.yjtop.stream2.StreamTabMapper
import jp.co.weltalin.android.yjtop.domain.util.DateTime
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import java.util.Calendar

/**
 * Default values may refer to earlier parameters, so searchService, loginService, pacificService,
 * bucketService and adServiceProvider are built from domainRegistry and from each other in
 * declaration order. screenSizeService, googleAdService, quriosityBucketList, serviceId, the two
 * ad unit ids and the two flags have no default. The per-request disposables start as
 * Disposables.disposed(), so the first dispose() in each doOnSubscribe does nothing.
 */
class DetailFragmentBasePresenter(
        private val contextWrapper: Context,
        private val view: FragmentConnector,
        private val serviceLogger: ServiceLogger<LogModule>,
        private val domainRegistry: DomainRegistry = DomainRegistry.ensureInstance(),
        private val streamTabsService: StreamTabsService = StreamTabsService(),
        private val searchService: SearchService = SearchService(domainRegistry),
        private val loginService: LoginService = domainRegistry.loginService,
        private val pacificService: PacificService = PacificService(domainRegistry),
        private val promotionsService: PromotionsService = PromotionsService(),
        private val quriosityArticleCreator: QuriosityArticleCreator = QuriosityArticleCreator(),
        private val screenSizeService: ScreenSizeService,
        private val bucketService: BucketService = domainRegistry.bucketService,
        private val quriosityBucketList: Array<String>?,
        private val serviceId: String,
        private val adUnitId: String?,
        private val mmonAdUnitId: String?,
        private val isTopics: Boolean,
        private val isVideo: Boolean,
        private var disposableStreamTabs: Disposable = Disposables.disposed(),
        private var disposableArticle: Disposable = Disposables.disposed(),
        private var disposableThemeRelated: Disposable = Disposables.disposed(),
        private var disposablePromotions: Disposable = Disposables.disposed(),
        private val compositeDisposable: CompositeDisposable = CompositeDisposable(),
        private val ioScheduler: Scheduler = AppSchedulers.subThread(),
        private val timeStamp: DateTime = DateTime(Calendar.getInstance().timeInMillis),
        private val pageParamBuilder: PageParamBuilder = PageParamBuilder(),
        private val stayingTimeLog: StayingTimeLog = StayingTimeLog(),
        private val adServiceProvider: AdServiceProvider = AdServiceProviderImpl(loginService, bucketService, contextWrapper),
        private val googleAdService: GoogleAdService
) : DetailPresenter {

    companion object

    // Created once in setArticle from adUnitId. It stays null until then, or for good when
    // adUnitId is null, and requestLinkedAd answers with an empty response while it is null.
    private var adService: AdService? = null
    // Created in setArticle from mmonAdUnitId on the same terms as adService.
    // requestMmonAdPlacement returns an empty response while it is null.
    private var mmonAdService: AdService? = null
    // Only its length is used, as the size sent with the display time log. It is empty, so length
    // 0, until setArticle runs.
    private var html: String = ""
    private var shareUrl: String = ""
    private var shareTitle: String = ""
    // Assigned only while adService is still null, so it keeps the first article's id once an ad
    // service exists. createAdService reads it, so it must be set before that call.
    private var contentId: String = ""
    // Cache of the last theme-article response that had a body. fetchThemeArticle reuses it, and
    // requestLinkedContents merges it into the list; if it is still empty at merge time,
    // ThemeArticleRelated.empty() is merged instead.
    var themeArticleResponse: Response<ThemeArticleRelated> = Response.empty()
    // The linked contents that were last drawn. Its isEmpty() tells the service whether this is a
    // first load, and its timestamp decides whether a new response redraws.
    private var linkedContentsResponse: Response<LinkedContents> = Response.empty()
    // The linked ad list that was last drawn. Its timestamp is compared with new responses, and
    // notifyVideoIfUpdated reads it before it is replaced.
    var adListResponse: Response<AdList> = Response.empty()
    // The mmon ad currently on screen. It is released when a different ad replaces it and when the
    // presenter is released.
    var mmonAdState: MmonAdState = MmonAdState.Empty
    // Built during construction. This works because createVideoManager only reads contextWrapper
    // and view, which are constructor properties that are already assigned.
    private val videoView: VideoManager = createVideoManager()

    // clear() cancels pending search-history writes but leaves the composite reusable, whereas
    // dispose() would not. The mmon ad release destroys any native ad and drops its cache entry.
    override fun release() {
        compositeDisposable.clear()
        videoView.release()
        releaseMmonAd()
    }

    override fun getVideoManager(): VideoManager = videoView

    // Goes through ServiceHolder (ServiceLogger2) rather than serviceLogger, and sends the
    // article's contentId with the "st_excs" click.
    override fun sendExcludeLog(sec: String, article: QuriosityArticle) {
        LogEvent.clickEvent(sec, "st_excs",
                article.contentId
        ).let {
            ServiceHolder.log(it)
        }
    }

    // The forward button's active state is only touched when isKisekae is true; otherwise only its
    // enabled state changes.
    override fun setMenuEnabled(isEnable: Boolean, isKisekae: Boolean) {
        view.setEnabledForward(isEnable)
        if (isKisekae) {
            view.setForwardActive(isEnable)
        }
    }

    // A null article returns at once, so no loading indicator is shown and no log is sent.
    override fun requestLinkedContents(article: PacificArticle?) {
        article ?: return

        getLinkedContents(article)
                .map {
                    // These destructured names shadow the properties inside this lambda, so
                    // mmonAdState here is the freshly fetched state and not the one on screen.
                    val (response, linkedAdList, mmonAdState) = it

                    val content = response.body()
                    val themeArticleRelated = themeArticleResponse.body() ?: ThemeArticleRelated.empty()

                    val items = if (content != null) {
                        val isLargeScreen = screenSizeService.isLargeScreen()
                        // Video items the device cannot show for its screen size are dropped
                        // before merging.
                        val articles = quriosityArticleCreator.excludeUnsupportedVideo(content.contents, isLargeScreen)

                        // A YDN list ad takes the first item, flags it as mmon and keeps it only
                        // if view.canShowAd accepts it. A Google ad is passed as its response
                        // body, and Empty yields no mmon ad.
                        val mmonAd = when (mmonAdState) {
                            is MmonAdState.MmonAdListState -> {
                                val ad = mmonAdState.value.body()?.list?.firstOrNull()?.apply {
                                    mmon = true
                                }
                                ad?.takeIf { view.canShowAd(it) }
                            }
                            is MmonAdState.GoogleAdState -> {
                                mmonAdState.value.body()
                            }
                            else -> null
                        }

                        pacificService.mergeArticleList(
                                articles,
                                content.extras,
                                linkedAdList.body() ?: AdList(emptyList()),
                                themeArticleRelated,
                                mmonAd,
                                isTopics
                        )
                    } else {
                        // With no linked body the item list is empty, and onSuccess later stops at
                        // the null-body check without storing anything.
                        listOf()
                    }

                    ContentsBundle(response, linkedAdList, mmonAdState, items)
                }
                .subscribeOn(AppSchedulers.subThread())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe {
                    // doOnSubscribe runs before onSubscribe, so disposableArticle still holds the
                    // previous request here and that request is cancelled before onSubscribe
                    // stores the new one.
                    disposableArticle.dispose()
                }
                .subscribe(object : SingleObserver<ContentsBundle> {
                    // From here on, mmonAdState, linkedContentsResponse and adListResponse are the
                    // presenter properties again, because the shadowing names ended with the map
                    // lambda.
                    override fun onSuccess(contentsBundle: ContentsBundle) {
                        // Redraws only when the linked contents, the linked ads or the mmon ad changed
                        var shouldUpdate = false

                        // Ads match only when they are the same kind with equal timestamps; for
                        // example, two GoogleAdStates with the same timestamp match, but a Google
                        // state and a list state never do. The old ad is released before anything
                        // else so its native resources are freed.
                        if (!mmonAdState.isSameAd(contentsBundle.mmonAd)) {
                            releaseMmonAd()
                            shouldUpdate = true
                        }

                        if (!linkedContentsResponse.equalTimeStamp(contentsBundle.linkedContents)) {
                            shouldUpdate = true
                        }

                        // A changed ad list always goes on to redraw. An unchanged list returns
                        // here when neither the contents nor the mmon ad changed, so three equal
                        // timestamps mean no redraw and no log.
                        if (!adListResponse.equalTimeStamp(contentsBundle.linkedAdList)) {
                            // This must run before adListResponse is overwritten below, because it
                            // compares the old list with the new one.
                            notifyVideoIfUpdated(contentsBundle)
                        } else {
                            if (!shouldUpdate) return
                        }

                        // Without a body none of the new responses are stored, so the next call
                        // compares against the previous state again.
                        val response = contentsBundle.linkedContents.body() ?: return

                        linkedContentsResponse = contentsBundle.linkedContents
                        adListResponse = contentsBundle.linkedAdList
                        mmonAdState = contentsBundle.mmonAd
                        view.setLinkedContents(response)
                        view.showRecommendItems(contentsBundle.sortedItems)
                        // The page-view log is sent on every redraw, with the article ids and the
                        // linked source.
                        sendArticleLog(article, response)
                        getVideoViewManager().refresh()
                        // The staying-time log now refers to the linked source's content id, and
                        // timing restarts.
                        stayingTimeLog.setContentId(response.source.contentId)
                        startStayingTime()
                    }

                    // On failure the page log is still sent, but with article parameters only.
                    override fun onError(e: Throwable) {
                        view.showLoadError(e)
                        sendArticleLog(article, null)
                    }

                    // Holds the subscription so onPause or the next request can cancel it, and
                    // shows the loading state for the whole fetch.
                    override fun onSubscribe(d: Disposable) {
                        disposableArticle = d
                        view.showLoading()
                    }
                })
    }

    override fun sendToolClickLog(sec: String) {
        serviceLogger.logClick(getLogModule().clickLinks().tool(sec))
    }

    override fun setupView() {
        view.setupWithContext(contextWrapper)
    }

    // fetchThemeArticle serves the cached response when it has one and turns network errors into a
    // Response, so failures of that call arrive in onSuccess rather than onError.
    override fun requestThemeArticleRelated(article: PacificArticle?) {
        article ?: return

        fetchThemeArticle(article)
                .subscribeOn(AppSchedulers.subThread())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe {
                    disposableThemeRelated.dispose()
                }
                .subscribe(object : SingleObserver<Response<ThemeArticleRelated>> {
                    override fun onSuccess(response: Response<ThemeArticleRelated>) {
                        // A response without a body is ignored: the cache is kept and the view is
                        // not updated.
                        response.body() ?: return
                        themeArticleResponse = response
                        view.setRelatedArticles(response)
                    }

                    override fun onError(e: Throwable) {
                        view.showLoadError(e)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableThemeRelated = d
                    }
                })
    }

    // Mail shares the URL alone, while Twitter and Facebook share the title with the URL. Each
    // handled item logs a share-menu click and returns true, and any other item returns false so
    // it can be handled elsewhere.
    override fun onOptionsItemSelected(item: MenuItem, sec: String): Boolean {
        when (item.itemId) {
            R.id.menu_share_send_mail -> {
                view.shareUrl(shareUrl)
                logMenuClick(sec)
                return true
            }
            R.id.menu_share_twitter -> {
                view.shareTextWithUrl(shareTitle, shareUrl)
                logMenuClick(sec)
                return true
            }
            R.id.menu_share_facebook -> {
                view.shareTextWithUrl(shareTitle, shareUrl)
                logMenuClick(sec)
                return true
            }
            else -> {
                return false
            }
        }
    }

    // The lambda is evaluated on every call, so the choice to pause or resume always reflects the
    // caller's current state.
    override fun controlAdVideo(adVideoManager: AdVideoManager, shouldPauseAdVideo: () -> Boolean) {
        if (shouldPauseAdVideo()) {
            adVideoManager.pause()
        } else {
            adVideoManager.resume()
        }
    }

    // The click is logged before close() so the log still goes out.
    override fun onCloseClick(sec: String) {
        sendToolClickLog(sec)
        view.close()
    }

    override fun startStayingTime() {
        stayingTimeLog.start()
    }

    // The ad services are created once. contentId is assigned first because createAdService passes
    // it into the ad request, and both services get the same id. The html and share fields are
    // replaced on every call.
    override fun setArticle(article: PacificArticle) {
        if (adService == null) {
            contentId = article.contentId
            adUnitId?.let {
                adService = createAdService(it)
            }
        }
        if (mmonAdService == null) {
            mmonAdUnitId?.let {
                mmonAdService = createAdService(it)
            }
        }
        html = article.html
        shareUrl = article.shareUrl
        shareTitle = article.shareTitle
    }

    override fun sendSearchBoxClickLog() {
        serviceLogger.logClick(getLogModule().clickLinks().searchBox())
    }

    // The click is logged even when the input is unusable. Both keyword and URL must be non-empty
    // to open results; otherwise a fallback click and an empty-search event are logged and the
    // search form opens.
    override fun search(keyword: String, searchUrl: String, sec: String) {
        serviceLogger.logClick(getLogModule().clickLinks().search())

        if (keyword.isNotEmpty() && searchUrl.isNotEmpty()) {
            view.openSearchLink(keyword, searchUrl)

        } else {
            logSearchFallback(sec)
            view.openSearchForm()
        }
    }

    // getPromotions is called with null. If it fails, the placeholder of a default Promotions is
    // shown, so the search box always gets some text.
    override fun requestPromotions() {
        promotionsService.getPromotions(null)
                .subscribeOn(AppSchedulers.subThread())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe {
                    disposablePromotions.dispose()
                }
                .subscribe(object : SingleObserver<Promotions> {

                    override fun onSuccess(promotions: Promotions) {
                        view.setPlaceholder(promotions.searchWindowPlaceholderText)
                    }

                    override fun onError(e: Throwable) {
                        // Falls back to the placeholder of a default Promotions
                        val placeholderText = Promotions().searchWindowPlaceholderText
                        view.setPlaceholder(placeholderText)

                    }

                    override fun onSubscribe(d: Disposable) {
                        disposablePromotions = d
                    }
                })
    }

    override fun onCreate() {
    }

    // Cancels every request that is in flight, including queued search-history writes. Later
    // requests still work because each one replaces its disposable in onSubscribe.
    override fun onPause() {
        compositeDisposable.clear()
        disposableStreamTabs.dispose()
        disposableArticle.dispose()
        disposableThemeRelated.dispose()
        disposablePromotions.dispose()
    }

    // The click is logged even when info is null; navigation happens only with a non-null info.
    override fun onTravelLogClick(info: TravelLogInfo?, sec: String) {
        serviceLogger.logClick(getLogModule().clickLinks().travelLog(sec))

        info ?: return
        view.openTravelLogForward(info)
    }

    // Sharing is enabled only when a share URL exists. The menu's active state follows that only
    // when isKisekae is true.
    override fun updateShareButton(isKisekae: Boolean) {
        val hasShareUrl = shareUrl.isNotEmpty()
        view.setEnabledMenu(hasShareUrl)
        if (isKisekae) {
            view.setMenuActive(hasShareUrl)
        }
    }

    // The rules are checked in order and the first match wins, so a URL matching both detail and
    // video is opened as a detail link. Every branch returns true, and an unmatched URL is opened
    // as given.
    override fun handleUrl(url: String): Boolean {
        val urlRule = UrlRule().parse(url)

        when {
            urlRule.isDetail() -> {
                view.onLinkClicked(url, false)
                return true
            }
            urlRule.isTopicsDetail() -> {
                view.onLinkClicked(url, false)
                return true
            }
            urlRule.isShare() -> {
                handleSnsLink(url)
                return true
            }
            urlRule.isVideo() -> {
                view.onLinkClicked(url, true)
                return true
            }
            urlRule.isTabEdit() -> {
                showTabEdit(url)
                return true
            }
            urlRule.isSetting() -> {
                view.openSettingsScreen()
                return true
            }
            urlRule.isRedirect() -> {
                // The real target is the "url" query parameter. When it is missing nothing is
                // opened and no redirect is prepared, yet the URL still counts as handled.
                Uri.parse(url).getQueryParameter("url")?.let { target ->
                    view.prepareRedirect()
                    view.openUrl(target)
                }
                return true
            }
            else -> {
                view.openUrl(url)
                return true
            }
        }
    }

    // Both title and URL are needed to share; if either is empty a confirmation dialog appears
    // instead.
    override fun share(sec: String) {
        serviceLogger.logClick(getLogModule().clickLinks().share(sec))

        if (shareTitle.isNotEmpty() && shareUrl.isNotEmpty()) {
            view.shareTextWithUrl(shareTitle, shareUrl)
        } else {
            view.showConfirmDialog()
        }
    }

    // History is written on ioScheduler and the disposable is kept in compositeDisposable, so
    // onPause or release cancels an unfinished write. The recorded time is timeStamp, fixed when
    // the presenter was built unless one was passed in.
    override fun searchInBrowser(keyword: String, searchUrl: String, sec: String) {
        serviceLogger.logClick(getLogModule().clickLinks().browserSearch())

        if (keyword.isNotEmpty() && searchUrl.isNotEmpty()) {
            val disposable = searchService.addHistory(keyword, DateRequest(timeStamp.millis))
                    .subscribeOn(ioScheduler)
                    .subscribe()
            compositeDisposable.add(disposable)
            view.openUrl(searchUrl)
        } else {
            logSearchFallback(sec)
            view.openSearchForm()
        }
    }

    fun getLogModule(): LogModule = serviceLogger.getModule()

    // Sends eight view logs: the stream itself, its header, body and footer, and the share,
    // search, tool and related links. All use the same sec except the three stream-part logs.
    override fun sendViewLogs(sec: String) {
        serviceLogger.logView(getLogModule().viewLinks().stream(sec))
        serviceLogger.logView(getLogModule().viewLinks().streamHeader())
        serviceLogger.logView(getLogModule().viewLinks().streamBody())
        serviceLogger.logView(getLogModule().viewLinks().streamFooter())
        serviceLogger.logView(getLogModule().viewLinks().shareLinks(sec))
        serviceLogger.logView(getLogModule().viewLinks().searchLinks(sec))
        serviceLogger.logView(getLogModule().viewLinks().toolLinks(sec))
        serviceLogger.logView(getLogModule().viewLinks().relatedLinks(sec))
    }

    // buildParams returns null when there is nothing to report, and then nothing is logged and
    // nothing is reset. After a log is sent, the timer is reset so the next measurement starts
    // fresh.
    override fun sendStayingTimeLog(artType: String?, origin: String?, action: StayingTimeLog.Action) {
        stayingTimeLog.buildParams(artType, origin, action.value)?.apply {
            ServiceHolder.log(LogModule.Event.stayingTime(this))
            stayingTimeLog.reset()
        }
    }

    override fun finish(isPush: Boolean) {
        if (isPush) {
            view.openHomeScreen()
        } else {
            view.onHomeTab()
        }
    }

    // The info's type decides which subtype it must be. If the cast fails the method returns false
    // and no travel-log entry is added. A native article sends a staying-time log only when its
    // action is a StayingTimeLog.Action, a browser visit always sends one with BROWSER, and an
    // adimark link sends none.
    override fun navigate(info: TravelLogInfo, byForward: Boolean, artType: String?, origin: String?, voiceUiState: Bundle?, byVoice: Boolean): Boolean {
        when (info.type) {
            TravelLogInfo.Type.NATIVE -> {
                val nativeInfo = info as? ArticleTravelLogInfo ?: return false

                (nativeInfo.action as? StayingTimeLog.Action)?.let {
                    sendStayingTimeLog(artType, origin, it)
                }

                view.openArticle(nativeInfo)
            }
            TravelLogInfo.Type.BROWSER -> {
                val browserInfo = info as? PacificDetailSource ?: return false

                sendStayingTimeLog(artType, origin, StayingTimeLog.Action.BROWSER)

                view.openBrowser(browserInfo, voiceUiState, byVoice)
            }
            TravelLogInfo.Type.ADIMARK -> {
                val adimarkInfo = info as? OptOutTravelLogInfo ?: return false
                view.openLink(adimarkInfo.url)
            }
            else -> return false
        }

        // The travel-log view is updated only after something was opened; forward navigation
        // records a detail entry and other navigation shows the log.
        if (byForward) {
            view.openTravelLogDetail(info)
        } else {
            view.showTravelLog(info)
        }
        return true

    }

    // A click time of zero or less means no click was timed, so nothing is sent.
    override fun sendDisplayTimeLog(clickTime: Long) {
        if (clickTime <= 0) {
            return
        }
        LogModule.Event.displayTime(clickTime, html.length).apply {
            ServiceHolder.log(this)
        }
    }

    override fun sendLinkViewLog(sec: String) {
        serviceLogger.logView(getLogModule().viewLinks().link(sec))
    }

    // The isEmpty flag tells the service whether linked contents were ever drawn. When the
    // response has no body, no ads are requested and the result holds an empty ad list and Empty.
    // Otherwise the response timestamp becomes the cache key for both ad requests, which ties the
    // ads to that contents response.
    fun getLinkedContents(article: PacificArticle): Single<Triple<Response<LinkedContents>, Response<AdList>, MmonAdState>> {
        return pacificService.getLinkedContentsInfo(
                serviceId,
                article.contentId,
                isVideo,
                isTopics,
                linkedContentsResponse.isEmpty()
        ).flatMap { response ->
            if (response.body() == null) {
                Single.just(Triple(
                        response,
                        Response.empty<AdList>(),
                        MmonAdState.Empty
                ))
            } else {
                val timeStamp = response.timeStamp.toString()
                getAd(timeStamp).map {
                    Triple(
                            response,
                            it.first,
                            it.second
                    )
                }
            }
        }
    }

    // zip waits for both ads, and an error in either fails the whole Single, which reaches onError
    // in requestLinkedContents.
    private fun getAd(adCacheKey: String) : Single<Pair<Response<AdList>, MmonAdState>> {
        val linkedAdSingle = requestLinkedAd(adCacheKey)
        val mmonAdSingle = getMmonAd(adCacheKey)

        return Single.zip(linkedAdSingle, mmonAdSingle) { t1, t2 -> t1 to t2 }
    }

    // The video check comes first, so a tab that is both video and topics has no ads. Apart from
    // topics, only serviceId "news" qualifies.
    private fun isAdEnabledTab(): Boolean {
        return when {
            isVideo -> false
            isTopics -> true
            serviceId == "news" -> true
            else -> false
        }
    }

    // An empty response means no linked ad. That happens when the unit id is null or empty, or
    // when adService was never created because setArticle has not run.
    private fun requestLinkedAd(adCacheKey: String): Single<Response<AdList>> {
        adUnitId ?: return Single.just(Response.empty())
        // The && only evaluates the return when isEmpty() is true.
        adUnitId.isEmpty() && return Single.just(Response.empty())

        val linkedAdList = adService?.getAdList(
                adCacheKey,
                quriosityBucketList = quriosityBucketList?.toList()
        )

        return linkedAdList ?: Single.just(Response.empty())
    }

    // The Google path is used only on ad-enabled tabs in an active test bucket. Otherwise the YDN
    // placement is requested and wrapped as MmonAdListState, or Empty when it has no body.
    private fun getMmonAd(adCacheKey: String): Single<MmonAdState> {
        return if (useGoogleMmonAd()) {
            getGoogleAd(adCacheKey)
        } else {
            requestMmonAdPlacement(adCacheKey).map { mapMmonAd(it) }
        }
    }

    // Returns an empty response when there is no unit id or no mmonAdService. The bucket is looked
    // up by the experiment id of the first MmonGoogleAdBucket value, and its bucketId is sent only
    // on ad-enabled tabs; elsewhere it is null.
    fun requestMmonAdPlacement(adCacheKey: String): Single<Response<AdList>> {
        mmonAdUnitId ?: return Single.just(Response.empty())
        mmonAdUnitId.isEmpty() && return Single.just(Response.empty())
        mmonAdService ?: return Single.just(Response.empty())

        val googleAdTestList = MmonGoogleAdBucket.values()
        val mmonBucket = bucketService.findBucket(googleAdTestList[0].experimentId) as? MmonGoogleAdBucket

        val bucketId = mmonBucket?.bucketId.takeIf { isAdEnabledTab() }

        val mmonAdList = mmonAdService?.getAdList(
                adCacheKey,
                bucketId = bucketId,
                quriosityBucketList = quriosityBucketList?.toList()
        )

        return mmonAdList ?: Single.just(Response.empty())
    }

    // Wraps a failed theme-article fetch as a Response so the stream does not end in an error.
    private fun errorToResponse(throwable: Throwable) = Response<ThemeArticleRelated>(throwable)

    private fun useGoogleMmonAd(): Boolean {
        return isAdEnabledTab() && (bucketService.isActive(MmonGoogleAdBucket.TEST1) || bucketService.isActive(MmonGoogleAdBucket.TEST2))
    }

    // The custom-event parameters carry MmonYdnCustomEvent with a bundle of contentId and the
    // bucket list. Topics tabs request the alternate Google ad, and all other tabs request the
    // regular one.
    private fun getGoogleAd(adCacheKey: String): Single<MmonAdState> {
        val customEventParams = CustomEventParams(
                MmonYdnCustomEvent::class.java,
                MmonYdnCustomEvent.createBundle(
                        contentId,
                        quriosityBucketList
                )
        )

        val googleAdSingle = if (isTopics) {
            googleAdService.getAlternateGoogleAd(adCacheKey, customEventParams)
        } else {
            googleAdService.getGoogleAd(adCacheKey, customEventParams)
        }

        return googleAdSingle.map { mapGoogleAd(it, adCacheKey) }
    }

    // Fetches only when nothing usable is cached and detailUrl is non-empty. When the URL is empty
    // the trailing ?: returns the current cache, even if it is empty or has no body.
    fun fetchThemeArticle(article: PacificArticle): Single<Response<ThemeArticleRelated>> {
        return if (themeArticleResponse.isEmpty() || themeArticleResponse.body() == null) {
            article.detailUrl.takeIf { it.isNotEmpty() }
                    ?.let {
                        pacificService.getThemeArticleRelated(article.detailUrl)
                                .onErrorReturn { e -> errorToResponse(e) }
                    }
        } else {
            Single.just(themeArticleResponse)
        } ?: Single.just(themeArticleResponse)
    }

    override fun sendFromLog(fr: String) {
        LogModule.Event.from(fr).apply {
            ServiceHolder.log(this)
        }
    }

    override fun sendLinkClickLog(sec: String) {
        serviceLogger.logClick(getLogModule().clickLinks().link(sec))
    }

    // Returns the same VideoManager instance as getVideoManager.
    fun getVideoViewManager() = videoView

    // Resets the video only when a previous ad list with a body exists and its timestamp differs.
    // A first load, where the stored body is null, never resets.
    private fun notifyVideoIfUpdated(response: ContentsBundle) {
        if (adListResponse.body() != null && adListResponse.timeStamp != response.linkedAdList.timeStamp) {
            videoView.reset()
        }
    }

    // Each state frees its own resources; Empty uses the default release, which does nothing.
    private fun releaseMmonAd() {
        mmonAdState.release(this)
    }

    // Sends two logs: the fallback click and a separate empty-search event.
    private fun logSearchFallback(sec: String) {
        serviceLogger.logClick(getLogModule().clickLinks().searchFallback(sec))
        ServiceHolder.log(LogModule.Event.emptySearch())
    }

    private fun logMenuClick(sec: String) {
        serviceLogger.logClick(getLogModule().clickLinks().shareMenu(sec))
    }

    // The same pageParamBuilder instance is used on every call. Nothing is logged when the built
    // parameters are empty.
    private fun sendArticleLog(article: PacificArticle?, linkedContents: LinkedContents?) {
        val builder = pageParamBuilder
        if (article != null) {
            setArticleParams(builder, article)
        }
        if (linkedContents != null) {
            setLinkedContentsParams(builder, linkedContents)
        }
        val params = builder.build()
        if (params.isEmpty()) {
            return
        }
        serviceLogger.logView(getLogModule().viewLinks().pageParams(params))
    }

    // serviceId is always set, while the other ids are set only when non-empty. A null mediaId,
    // articleId or topicsId counts as empty through orEmpty().
    private fun setArticleParams(builder: PageParamBuilder, article: PacificArticle) {
        builder.setServiceId(serviceId)
        if (article.contentId.isNotEmpty()) {
            builder.setContentId(article.contentId)
        }
        if (article.mediaId.orEmpty().isNotEmpty()) {
            builder.setMediaId(article.mediaId.orEmpty())
        }
        if (article.articleId.orEmpty().isNotEmpty()) {
            builder.setArticleId(article.articleId.orEmpty())
        }
        if (article.topicsId.orEmpty().isNotEmpty()) {
            builder.setTopicsId(article.topicsId.orEmpty())
        }
        article.video?.let { video ->
            if (video.contentsId.isNotEmpty()) {
                // The video contents id goes through VideoLogFormatter before it is logged.
                builder.setVideoContentsId(VideoLogFormatter.formatForLog(video.contentsId))
            }
            if (video.channelId.isNotEmpty()) {
                builder.setChannelId(video.channelId)
            }
        }
    }

    // The source id and info are added only when non-empty, but the linked type "quriosity" is
    // always set.
    private fun setLinkedContentsParams(builder: PageParamBuilder, linked: LinkedContents) {
        val linkedContentId = linked.source.contentId
        if (!linkedContentId.isNullOrEmpty()) {
            builder.setLinkedContentId(linkedContentId)
        }
        val info = linked.source.info
        if (!info.isNullOrEmpty()) {
            builder.setLinkedInfo(info)
        }
        builder.setLinkedType("quriosity")
    }

    // Nothing happens unless both the share title and the share URL are set. The "app" parameter
    // picks the target and "brlink" supplies the text, defaulting to empty. Twitter and LINE
    // receive the title and URL joined by a space, so title "A" and URL "u" become "A u"; an
    // unknown app shows the confirmation dialog.
    private fun handleSnsLink(url: String) {
        if (shareTitle.isEmpty() || shareUrl.isEmpty()) return
        val uri = Uri.parse(url)
        val app = uri.getQueryParameter("app")
        val text = uri.getQueryParameter("brlink") ?: ""
        when (app) {
            "fb" -> view.openBrowserShare(text, shareUrl)
            "tw" -> view.shareBrowserText(text, "$shareTitle $shareUrl")
            "line" -> view.shareBrowserLink(text, "$shareTitle $shareUrl")
            else -> view.showConfirmDialog()
        }
    }

    private fun showTabEdit(url: String) {
        val tabId = Uri.parse(url).getQueryParameter("tab")
        // An unknown or missing tab id opens tab editing with no tab, and return@showTabEdit
        // leaves the method from inside let.
        val streamCategory = StreamCategory.from(tabId) ?: let {
            view.openTabEdit(null)
            return@showTabEdit
        }
        // Logged-out users are checked against the default tabs only: a default category opens on
        // home, and anything else opens tab editing for that id.
        if (!loginService.isLoggedIn) {
            StreamTabMapper.defaultTabs().find { it.category == streamCategory }?.let {
                view.openHomeCategory(streamCategory)
            } ?: view.openTabEdit(tabId)
            return@showTabEdit
        }

        // Logged-in users are checked against their fetched tabs by comparing raw ids. A missing
        // body or an error opens tab editing with no tab. doOnSubscribe disposes the previous
        // fetch before the new disposable is assigned.
        disposableStreamTabs = streamTabsService.fetchTabs().map { Response(it) }
                .subscribeOn(AppSchedulers.subThread())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe {
                    disposableStreamTabs.dispose()
                }
                .subscribe(Consumer { response ->
                    val tabs = response.body()
                    if (tabs == null) {
                        view.openTabEdit(null)
                    } else {
                        if (tabs.settingTabList.any { it.id == tabId }) {
                            view.openHomeCategory(streamCategory)
                        } else {
                            view.openTabEdit(tabId)
                        }
                    }
                }, Consumer {
                    view.openTabEdit(null)
                })
    }


    // The ad request is built with the contentId current at creation time. The listener pushes
    // every response that has a body to the view, so loaded ads can reach the view apart from the
    // linked-contents flow.
    private fun createAdService(adUnitId: String): AdService {
        val adRepository = adServiceProvider.createAdRequest(adUnitId, contentId)
        return adServiceProvider.createAdService(false, adRepository).apply {
            setListener(object : AdService.Listener {
                override fun onResponse(response: Response<AdList>) {
                    response.body()?.let {
                        view.onAdsLoaded(it.list)
                    }
                }
            })
        }
    }

    // An anonymous VideoManager for the detail category with screen id "detail-article". The UI
    // type is set before the base setup runs, and mute menus and video changes are passed on to
    // the view.
    private fun createVideoManager(): VideoManager {
        val contextWrapper = contextWrapper
        val streamCategoryTag = jp.co.weltalin.android.yjtop.domain.model.StreamCategory.Detail.tag
        val screenId = "detail-article"
        return object : VideoManager(contextWrapper, streamCategoryTag, screenId) {

            override fun setupVideoView(videoView: VideoPlayerView) {
                videoView.setUiType(0)
                super.setupVideoView(videoView)
            }

            override fun showMuteText(data: MuteData, muteText: String) {
                view.showMuteMenu(data, muteText)
            }

            override fun onVideoChanged() {
                view.refreshVideo()
            }
        }
    }

    private fun mapMmonAd(response: Response<AdList>): MmonAdState {
        return if (response.body() != null) {
            MmonAdState.MmonAdListState(response)
        } else {
            MmonAdState.Empty
        }
    }

    // When the native ad carries the "key_ydn_mmon_ad" extra and MmonYdnCustomEvent has data for
    // it, that YDN ad is shown as a list ad, and the native ad and cache key are kept so release
    // can free them. Otherwise the Google ad itself is shown, and a response without a native ad
    // gives Empty.
    private fun mapGoogleAd(response: Response<GoogleAd>, adCacheKey: String): MmonAdState {
        val nativeAd = response.body()?.nativeAd ?: return MmonAdState.Empty
        val ydnAd = nativeAd.getExtras().getString("key_ydn_mmon_ad")?.let { MmonYdnCustomEvent.getAdData(it) }

        return if (ydnAd != null) {
            MmonAdState.MmonAdListState(
                    Response(AdList(listOf(ydnAd))),
                    nativeAd,
                    adCacheKey
            )
        } else {
            MmonAdState.GoogleAdState(response, adCacheKey)
        }
    }

    // The mmon ad on screen and what must be freed when it goes. isSameAd compares timestamps only
    // within one subtype; different subtypes never match, and two Empty states always do.
    sealed class MmonAdState {
        open fun release(presenter: DetailFragmentBasePresenter) = Unit

        fun isSameAd(other: MmonAdState): Boolean {
            return when {
                this is MmonAdState.GoogleAdState && other is MmonAdState.GoogleAdState -> {
                    this.value.timeStamp == other.value.timeStamp
                }
                this is MmonAdState.MmonAdListState && other is MmonAdState.MmonAdListState -> {
                    this.value.timeStamp == other.value.timeStamp
                }
                this is MmonAdState.Empty && other is MmonAdState.Empty -> {
                    true
                }
                else -> {
                    false
                }
            }
        }

        class GoogleAdState(
                val value: Response<GoogleAd>,
                private val cacheKey: String
        ) : MmonAdState() {
            /**
             * Destroys the native ad and removes it from the Google ad cache under the key it was
             * loaded with. A response without a native ad frees nothing.
             */
            override fun release(presenter: DetailFragmentBasePresenter) {
                value.body()?.nativeAd?.let {
                    it.destroy()
                    presenter.googleAdService.clearCachedAd(cacheKey)
                }
            }
        }

        /**
         * passBackOrigin is present only when the YDN ad came through a Google custom event; a
         * plain YDN placement leaves both extras null.
         */
        class MmonAdListState(
                val value: Response<AdList>,
                private val passBackOrigin: NativeAd? = null,
                private val passBackOriginCacheKey: String? = null
        ) : MmonAdState() {

            /**
             * Nothing is freed without a cache key. Otherwise the stored YDN data is removed by
             * its extra key, the native ad is destroyed and its cache entry is cleared.
             */
            override fun release(presenter: DetailFragmentBasePresenter) {
                passBackOrigin?.let {
                    val originCacheKey = passBackOriginCacheKey ?: return@let

                    passBackOrigin.getExtras().getString("key_ydn_mmon_ad")
                            ?.let { key -> MmonYdnCustomEvent.removeAdData(key) }
                    passBackOrigin.destroy()

                    presenter.googleAdService.clearCachedAd(originCacheKey)
                }
            }
        }

        data object Empty : MmonAdState()
    }

    // Carries one fetch's results from the background map to onSuccess, where each field is
    // compared and then stored.
    private class ContentsBundle(
            val linkedContents: Response<LinkedContents>,
            val linkedAdList: Response<AdList>,
            val mmonAd: MmonAdState,
            val sortedItems: List<Any>
    )
}
