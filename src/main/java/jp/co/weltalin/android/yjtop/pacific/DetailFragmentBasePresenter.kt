package jp.co.weltalin.android.yjtop.pacific

import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import com.google.android.gms.ads.nativead.NativeAd
import connector.ConnectorFactory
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
import jp.co.weltalin.android.yjtop.domain.pacific.AdimarkTravelLogInfo
import jp.co.weltalin.android.yjtop.domain.pacific.BrowserTravelLogInfo
import jp.co.weltalin.android.yjtop.domain.pacific.NativeTravelLogInfo
import jp.co.weltalin.android.yjtop.domain.pacific.TravelLogInfo
import jp.co.weltalin.android.yjtop.servicelogger.event.LogEvent
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleCreator
import jp.co.weltalin.android.yjtop.video.AdVideoManager
import jp.co.weltalin.android.yjtop.video.VideoLogFormatter
import jp.co.weltalin.android.yjtop.video.VideoManager
import jp.co.weltalin.android.yjtop.video.VideoPlayerView
import logger.ServiceHolder
import logger.ServiceLogger
import logs.LogModule
import logs.PageParamBuilder
import mediation.CustomEventParams
import mute.MuteData
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import se.s_2
import se.t_2
import se.v_2
import tab.StreamTabDefaults
import time.DateTime
import url.UrlRule
import ve.e_2
import java.util.Calendar

/**
 * Presenter for the article detail screen: linked contents, theme-related articles, linked ads and
 * the mmon ad slot, plus share, search, in-screen URL handling, travel-log navigation and logging.
 * The four Disposable parameters start out already disposed, so disposing them in onPause before
 * any request has run does nothing harmful.
 */
class DetailFragmentBasePresenter(
        private val contextWrapper: ConnectorFactory,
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
        private val ioScheduler: s_2 = AppSchedulers.subThread(),
        private val timeStamp: DateTime = DateTime(Calendar.getInstance()),
        private val pageParamBuilder: PageParamBuilder = PageParamBuilder(),
        private val stayingTimeLog: StayingTimeLog = StayingTimeLog(),
        private val adServiceProvider: AdServiceProvider = AdServiceProviderImpl(loginService, bucketService, contextWrapper.context),
        private val googleAdService: GoogleAdService
) : DetailPresenter {

    companion object

    // Both ad services are created at most once, in setArticle. They stay null while their unit id
    // is null, and every ad request then yields an empty response.
    private var adService: AdService? = null
    private var mmonAdService: AdService? = null
    // An empty string here means "not set yet". share, updateShareButton and handleSnsLink check
    // for emptiness before using these values.
    private var html: String = ""
    private var shareUrl: String = ""
    private var shareTitle: String = ""
    private var contentId: String = ""
    var themeArticleResponse: Response<ThemeArticleRelated> = Response.empty()
    private var linkedContentsResponse: Response<LinkedContents> = Response.empty()
    var adListResponse: Response<AdList> = Response.empty()
    // Holds the ad currently drawn in the mmon slot. It must be released before it is replaced,
    // because it may own a native ad and a cache entry.
    var mmonAdState: MmonAdState = MmonAdState.Empty
    private val videoView: VideoManager = createVideoManager()

    // Releasing the mmon state destroys any native ad it holds and clears that ad's cached entry.
    override fun release() {
        compositeDisposable.d()
        videoView.release()
        releaseMmonAd()
    }

    override fun getVideoManager(): VideoManager = videoView

    override fun sendExcludeLog(sec: String, article: QuriosityArticle) {
        LogEvent.clickEvent(sec, "st_excs",
                article.contentId
        ).let {
            ServiceHolder.log(it)
        }
    }

    override fun setMenuEnabled(isEnable: Boolean, isKisekae: Boolean) {
        view.setMenuEnabled(isEnable)
        if (isKisekae) {
            view.setKisekaeMenuEnabled(isEnable)
        }
    }

    override fun requestLinkedContents(article: PacificArticle?) {
        article ?: return

        getLinkedContents(article)
                .x {
                    val (response, linkedAdList, mmonAdState) = it

                    val content = response.body()
                    val themeArticleRelated = themeArticleResponse.body() ?: ThemeArticleRelated.empty()

                    // When the linked contents body is null, no items are built, whatever the ad
                    // results are.
                    val items = if (content != null) {
                        val isLargeScreen = screenSizeService.isLargeScreen()
                        val articles = quriosityArticleCreator.excludeUnsupportedVideo(content.contents, isLargeScreen)

                        val mmonAd = when (mmonAdState) {
                            is MmonAdState.MmonAdListState -> {
                                // Only the first ad in the list is used, and it is flagged as mmon
                                // before the view decides whether it can be shown. If the view
                                // rejects it, only the item passed to sortItems becomes null. The
                                // state stored in the bundle still holds the full ad response.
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

                        pacificService.sortItems(
                                articles,
                                content.extras,
                                linkedAdList.body() ?: AdList.empty(),
                                themeArticleRelated,
                                mmonAd,
                                isTopics
                        )
                    } else {
                        listOf()
                    }

                    ContentsBundle(response, linkedAdList, mmonAdState, items)
                }
                .G(AppSchedulers.subThread())
                .y(AppSchedulers.mainThread())
                .j {
                    disposableArticle.dispose()
                }
                .a(object : v_2<ContentsBundle> {
                    override fun onSuccess(contentsBundle: ContentsBundle) {
                        // Redraws only when the linked contents, the linked ads or the mmon ad changed
                        var shouldUpdate = false

                        // The old mmon ad is released as soon as a different one arrives, before
                        // any of the early returns below.
                        if (!mmonAdState.isSameAd(contentsBundle.mmonAd)) {
                            releaseMmonAd()
                            shouldUpdate = true
                        }

                        if (!linkedContentsResponse.equalTimeStamp(contentsBundle.linkedContents)) {
                            shouldUpdate = true
                        }

                        // A new linked ad list always forces a redraw, even when nothing else
                        // changed. Otherwise the method returns unless the contents or the mmon ad
                        // differ.
                        if (!adListResponse.equalTimeStamp(contentsBundle.linkedAdList)) {
                            notifyVideoIfUpdated(contentsBundle)
                        } else {
                            if (!shouldUpdate) return
                        }

                        // A null body returns before any of the three responses is stored. The
                        // next call therefore compares against the previous snapshot again.
                        val response = contentsBundle.linkedContents.body() ?: return

                        // These are stored before the view calls, so the next response is compared
                        // against what is drawn now.
                        linkedContentsResponse = contentsBundle.linkedContents
                        adListResponse = contentsBundle.linkedAdList
                        mmonAdState = contentsBundle.mmonAd
                        view.showLinkedContents(response)
                        view.showSortedItems(contentsBundle.sortedItems)
                        sendArticleLog(article, response)
                        getVideoViewManager().refresh()
                        stayingTimeLog.setContentId(response.source.contentId)
                        startStayingTime()
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e)
                        // A failed request still logs the page params built from the article
                        // alone.
                        sendArticleLog(article, null)
                    }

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
        view.setupWithContext(contextWrapper.context)
    }

    override fun requestThemeArticleRelated(article: PacificArticle?) {
        article ?: return

        fetchThemeArticle(article)
                .G(AppSchedulers.subThread())
                .y(AppSchedulers.mainThread())
                .j {
                    disposableThemeRelated.dispose()
                }
                .a(object : v_2<Response<ThemeArticleRelated>> {
                    override fun onSuccess(response: Response<ThemeArticleRelated>) {
                        // A null body keeps the earlier response. Since the cached body is then
                        // still null, fetchThemeArticle requests again next time.
                        response.body() ?: return
                        themeArticleResponse = response
                        view.showThemeArticleRelated(response)
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableThemeRelated = d
                    }
                })
    }

    // Returns true only for the three share items. Any other item returns false so that other
    // handlers can process it.
    override fun onOptionsItemSelected(item: MenuItem, sec: String): Boolean {
        when (item.itemId) {
            R.id.menu_share_send_mail -> {
                view.shareByMail(shareUrl)
                logMenuClick(sec)
                return true
            }
            R.id.menu_share_twitter -> {
                view.shareByTwitter(shareTitle, shareUrl)
                logMenuClick(sec)
                return true
            }
            R.id.menu_share_facebook -> {
                view.shareByFacebook(shareTitle, shareUrl)
                logMenuClick(sec)
                return true
            }
            else -> {
                return false
            }
        }
    }

    override fun controlAdVideo(adVideoManager: AdVideoManager, shouldPauseAdVideo: () -> Boolean) {
        if (shouldPauseAdVideo()) {
            adVideoManager.pause()
        } else {
            adVideoManager.resume()
        }
    }

    override fun startStayingTime() {
        stayingTimeLog.start()
    }

    override fun setArticle(article: PacificArticle) {
        // contentId changes only while adService is null. Once the service exists, contentId stays
        // fixed at the value it was built with. createAdService reads contentId, so it has to be
        // assigned first. The mmon service, created afterwards, picks up the same value.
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
        serviceLogger.logEvent(getLogModule().clickLinks().searchBox())
    }

    override fun search(keyword: String, searchUrl: String, sec: String) {
        // The search click is logged before the input is checked, so empty searches are counted
        // too.
        serviceLogger.logEvent(getLogModule().clickLinks().search())

        if (keyword.isNotEmpty() && searchUrl.isNotEmpty()) {
            view.openSearch(keyword, searchUrl)

        } else {
            logSearchFallback(sec)
            view.showEmptySearch()
        }
    }

    override fun requestPromotions() {
        promotionsService.getPromotions()
                .G(AppSchedulers.subThread())
                .y(AppSchedulers.mainThread())
                .j {
                    disposablePromotions.dispose()
                }
                .a(object : v_2<Promotions> {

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

    // Every in-flight article, theme, promotions and tab request is disposed here. An interrupted
    // request runs again only when it is requested again.
    override fun onPause() {
        compositeDisposable.d()
        disposableStreamTabs.dispose()
        disposableArticle.dispose()
        disposableThemeRelated.dispose()
        disposablePromotions.dispose()
    }

    override fun onTravelLogClick(info: TravelLogInfo?, sec: String) {
        // The click is logged even when there is no travel-log info to show.
        serviceLogger.logClick(getLogModule().clickLinks().travelLog(sec))

        info ?: return
        view.showTravelLog(info)
    }

    override fun updateShareButton(isKisekae: Boolean) {
        val hasShareUrl = shareUrl.isNotEmpty()
        view.setShareEnabled(hasShareUrl)
        if (isKisekae) {
            view.setKisekaeShareEnabled(hasShareUrl)
        }
    }

    // URLs are checked in this order and the first match wins. Every URL is consumed, so this
    // always returns true.
    override fun handleUrl(url: String): Boolean {
        val urlRule = UrlRule().parse(url)

        when {
            urlRule.isDetail() -> {
                view.openDetail(url, false)
                return true
            }
            urlRule.isTopicsDetail() -> {
                view.openDetail(url, true)
                return true
            }
            urlRule.isShare() -> {
                handleSnsLink(url)
                return true
            }
            urlRule.isVideo() -> {
                view.openVideo(url)
                return true
            }
            urlRule.isTabEdit() -> {
                showTabEdit(url)
                return true
            }
            urlRule.isSetting() -> {
                view.openSetting()
                return true
            }
            urlRule.isRedirect() -> {
                // Without a "url" query parameter nothing is loaded, but the URL still counts as
                // handled.
                Uri.parse(url).getQueryParameter("url")?.let { target ->
                    view.prepareRedirect()
                    view.loadUrl(target)
                }
                return true
            }
            else -> {
                view.loadUrl(url)
                return true
            }
        }
    }

    override fun share(sec: String) {
        serviceLogger.logClick(getLogModule().clickLinks().share(sec))

        if (shareTitle.isNotEmpty() && shareUrl.isNotEmpty()) {
            view.showShare(shareTitle, shareUrl)
        } else {
            view.showShareUnavailable()
        }
    }

    override fun searchInBrowser(keyword: String, searchUrl: String, sec: String) {
        serviceLogger.logEvent(getLogModule().clickLinks().browserSearch())

        if (keyword.isNotEmpty() && searchUrl.isNotEmpty()) {
            // The history save runs on ioScheduler. Its disposable goes into compositeDisposable,
            // and the search URL loads without waiting for the save.
            val disposable = searchService.saveHistory(keyword, timeStamp)
                    .F(ioScheduler)
                    .B()
            compositeDisposable.b(disposable)
            view.loadUrl(searchUrl)
        } else {
            logSearchFallback(sec)
            view.showEmptySearch()
        }
    }

    fun getLogModule(): LogModule = serviceLogger.module

    override fun sendViewLogs(sec: String) {
        serviceLogger.logView(getLogModule().viewLinks().stream(sec))
        serviceLogger.logLinkView(getLogModule().viewLinks().streamHeader())
        serviceLogger.logLinkView(getLogModule().viewLinks().streamBody())
        serviceLogger.logLinkView(getLogModule().viewLinks().streamFooter())
        serviceLogger.logView(getLogModule().viewLinks().shareLinks(sec))
        serviceLogger.logView(getLogModule().viewLinks().searchLinks(sec))
        serviceLogger.logView(getLogModule().viewLinks().toolLinks(sec))
        serviceLogger.logView(getLogModule().viewLinks().relatedLinks(sec))
    }

    override fun sendStayingTimeLog(artType: String?, origin: String?, action: StayingTimeLog.Action) {
        // When createParams yields null, nothing is logged and the timer is not reset.
        stayingTimeLog.createParams(artType, origin, action.value)?.apply {
            ServiceHolder.log(LogModule.Event.stayingTime(this))
            stayingTimeLog.reset()
        }
    }

    override fun finish(isPush: Boolean) {
        if (isPush) {
            view.finishFromPush()
        } else {
            view.finishScreen()
        }
    }

    override fun navigate(info: TravelLogInfo, byForward: Boolean, artType: String?, origin: String?, voiceUiState: Bundle?, byVoice: Boolean): Boolean {
        // A type that does not match its subclass returns false, and no history entry is added.
        // ADIMARK sends no staying-time log. NATIVE sends one only when its extra is an Action.
        when (info.type) {
            TravelLogInfo.Type.NATIVE -> {
                val nativeInfo = info as? NativeTravelLogInfo ?: return false

                (nativeInfo.extra() as? StayingTimeLog.Action)?.let {
                    sendStayingTimeLog(artType, origin, it)
                }

                view.openNative(nativeInfo)
            }
            TravelLogInfo.Type.BROWSER -> {
                val browserInfo = info as? BrowserTravelLogInfo ?: return false

                sendStayingTimeLog(artType, origin, StayingTimeLog.Action.BROWSER)

                view.openBrowser(browserInfo, voiceUiState, byVoice)
            }
            TravelLogInfo.Type.ADIMARK -> {
                val adimarkInfo = info as? AdimarkTravelLogInfo ?: return false
                view.openAdimark(adimarkInfo.url())
            }
            else -> return false
        }

        // History is recorded only after the target was opened. byForward chooses which list
        // receives it.
        if (byForward) {
            view.addForwardHistory(info)
        } else {
            view.addBackHistory(info)
        }
        return true

    }

    override fun sendDisplayTimeLog(clickTime: Long) {
        // A non-positive click time means there was no click to measure from. The log carries
        // html.length, for example 12000 for a 12,000-character page.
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

    // The last argument is true only before any linked contents have been stored, which is the
    // first load. A null body skips both ad requests. Otherwise the response's timestamp string
    // becomes the cache key for both ad requests, so the two ads for the same linked-contents
    // response share one key.
    fun getLinkedContents(article: PacificArticle): t_2<Triple<Response<LinkedContents>, Response<AdList>, MmonAdState>> {
        return pacificService.getLinkedContents(
                serviceId,
                article.contentId,
                isVideo,
                isTopics,
                linkedContentsResponse.isEmpty()
        ).r { response ->
            if (response.body() == null) {
                t_2.w(Triple(
                        response,
                        Response.empty<AdList>(),
                        MmonAdState.Empty
                ))
            } else {
                val timeStamp = response.timeStamp.toString()
                getAd(timeStamp).x {
                    Triple(
                            response,
                            it.first,
                            it.second
                    )
                }
            }
        }
    }

    private fun getAd(adCacheKey: String) : t_2<Pair<Response<AdList>, MmonAdState>> {
        val linkedAdSingle = requestLinkedAd(adCacheKey)
        val mmonAdSingle = getMmonAd(adCacheKey)

        // Both ad requests are built before being combined. The pair keeps the linked ad first and
        // the mmon state second.
        return t_2.R(linkedAdSingle, mmonAdSingle) { t1, t2 -> t1 to t2 }
    }

    private fun isAdEnabledTab(): Boolean {
        // Video takes precedence over topics: isVideo = true with isTopics = true gives false.
        // Otherwise only topics or the "news" service qualify.
        return when {
            isVideo -> false
            isTopics -> true
            serviceId == "news" -> true
            else -> false
        }
    }

    private fun requestLinkedAd(adCacheKey: String): t_2<Response<AdList>> {
        // A null or empty unit id, or an ad service not yet created by setArticle, yields an empty
        // response rather than an error.
        adUnitId ?: return t_2.w(Response.empty())
        adUnitId.isEmpty() && return t_2.w(Response.empty())

        val linkedAdList = adService?.getAdList(
                adCacheKey,
                excludeContents = quriosityBucketList?.toList()
        )

        return linkedAdList ?: t_2.w(Response.empty())
    }

    private fun getMmonAd(adCacheKey: String): t_2<MmonAdState> {
        return if (useGoogleMmonAd()) {
            getGoogleAd(adCacheKey)
        } else {
            requestMmonAdPlacement(adCacheKey).x { mapMmonAd(it) }
        }
    }

    fun requestMmonAdPlacement(adCacheKey: String): t_2<Response<AdList>> {
        mmonAdUnitId ?: return t_2.w(Response.empty())
        mmonAdUnitId.isEmpty() && return t_2.w(Response.empty())
        mmonAdService ?: return t_2.w(Response.empty())

        // The experiment id is taken from the first constant of MmonGoogleAdBucket, so the order
        // of that enum matters here.
        val googleAdTestList = MmonGoogleAdBucket.values()
        val mmonBucket = bucketService.getBucket(googleAdTestList[0].experimentId) as? MmonGoogleAdBucket

        // The bucket id is sent only on ad-enabled tabs. Everywhere else it is null.
        val bucketId = mmonBucket?.bucketId.takeIf { isAdEnabledTab() }

        val mmonAdList = mmonAdService?.getAdList(
                adCacheKey,
                bucketId = bucketId,
                excludeContents = quriosityBucketList?.toList()
        )

        return mmonAdList ?: t_2.w(Response.empty())
    }

    private fun errorToResponse(throwable: Throwable) = Response<ThemeArticleRelated>(throwable)

    private fun useGoogleMmonAd(): Boolean {
        // The Google path needs both an ad-enabled tab and an assignment to TEST1 or TEST2. Any
        // other case uses the mmon placement.
        return isAdEnabledTab() && (bucketService.isActive(MmonGoogleAdBucket.TEST1) || bucketService.isActive(MmonGoogleAdBucket.TEST2))
    }

    private fun getGoogleAd(adCacheKey: String): t_2<MmonAdState> {
        val customEventParams = CustomEventParams(
                MmonYdnCustomEvent::class.java,
                MmonYdnCustomEvent.createExtras(
                        contentId,
                        quriosityBucketList
                )
        )

        val googleAdSingle = if (isTopics) {
            googleAdService.getTopicsAd(adCacheKey, customEventParams)
        } else {
            googleAdService.getArticleAd(adCacheKey, customEventParams)
        }

        return googleAdSingle.x { mapGoogleAd(it, adCacheKey) }
    }

    fun fetchThemeArticle(article: PacificArticle): t_2<Response<ThemeArticleRelated>> {
        // A new request is made only when nothing with a body is cached and detailUrl is
        // non-empty. An error is wrapped into a Response carrying the throwable. In every other
        // case, including an empty detailUrl, the cached response is returned as is, even if it is
        // empty.
        return if (themeArticleResponse.isEmpty() || themeArticleResponse.body() == null) {
            article.detailUrl.takeIf { it.isNotEmpty() }
                    ?.let {
                        pacificService.getThemeArticleRelated(article.detailUrl)
                                .A { e -> errorToResponse(e) }
                    }
        } else {
            t_2.w(themeArticleResponse)
        } ?: t_2.w(themeArticleResponse)
    }

    override fun sendFromLog(fr: String) {
        LogModule.Event.from(fr).apply {
            ServiceHolder.log(this)
        }
    }

    override fun sendLinkClickLog(sec: String) {
        serviceLogger.logClick(getLogModule().clickLinks().link(sec))
    }

    fun getVideoViewManager() = videoView

    private fun notifyVideoIfUpdated(response: ContentsBundle) {
        // The very first ad list never resets the video. A reset needs a previous list with a body
        // and a different timestamp.
        if (adListResponse.body() != null && adListResponse.timeStamp != response.linkedAdList.timeStamp) {
            videoView.reset()
        }
    }

    private fun releaseMmonAd() {
        mmonAdState.release(this)
    }

    private fun logSearchFallback(sec: String) {
        serviceLogger.logClick(getLogModule().clickLinks().searchFallback(sec))
        ServiceHolder.log(LogModule.Event.emptySearch())
    }

    private fun logMenuClick(sec: String) {
        serviceLogger.logClick(getLogModule().clickLinks().shareMenu(sec))
    }

    private fun sendArticleLog(article: PacificArticle?, linkedContents: LinkedContents?) {
        val builder = pageParamBuilder
        if (article != null) {
            setArticleParams(builder, article)
        }
        if (linkedContents != null) {
            setLinkedContentsParams(builder, linkedContents)
        }
        val params = builder.build()
        // Nothing is logged when neither the article nor the linked contents produced any params.
        if (params.isEmpty()) {
            return
        }
        serviceLogger.logView(getLogModule().viewLinks().pageParams(params))
    }

    private fun setArticleParams(builder: PageParamBuilder, article: PacificArticle) {
        // serviceId is always set. Each id is set only when it is non-empty.
        builder.setServiceId(serviceId)
        if (article.contentId.isNotEmpty()) {
            builder.setContentId(article.contentId)
        }
        if (article.mediaId.isNotEmpty()) {
            builder.setMediaId(article.mediaId)
        }
        if (article.articleId.isNotEmpty()) {
            builder.setArticleId(article.articleId)
        }
        if (article.topicsId.isNotEmpty()) {
            builder.setTopicsId(article.topicsId)
        }
        article.video?.let { video ->
            if (video.contentsId.isNotEmpty()) {
                builder.setVideoContentsId(VideoLogFormatter.formatForLog(video.contentsId))
            }
            if (video.channelId.isNotEmpty()) {
                builder.setChannelId(video.channelId)
            }
        }
    }

    private fun setLinkedContentsParams(builder: PageParamBuilder, linked: LinkedContents) {
        val linkedContentId = linked.source.contentId
        if (!linkedContentId.isNullOrEmpty()) {
            builder.setLinkedContentId(linkedContentId)
        }
        val info = linked.source.info
        if (!info.isNullOrEmpty()) {
            builder.setLinkedInfo(info)
        }
        // The linked type is always "quriosity" whenever linked contents are present.
        builder.setLinkedType("quriosity")
    }

    private fun handleSnsLink(url: String) {
        // No share happens unless both the title and the URL are set. brlink defaults to an empty
        // text. Twitter and LINE get "title url", so a title "Rain" gives "Rain " followed by the
        // URL. Facebook gets the URL alone.
        if (shareTitle.isEmpty() || shareUrl.isEmpty()) return
        val uri = Uri.parse(url)
        val app = uri.getQueryParameter("app")
        val text = uri.getQueryParameter("brlink") ?: ""
        when (app) {
            "fb" -> view.shareToFacebook(text, shareUrl)
            "tw" -> view.shareToTwitter(text, "$shareTitle $shareUrl")
            "line" -> view.shareToLine(text, "$shareTitle $shareUrl")
            else -> view.showShareAppError()
        }
    }

    private fun showTabEdit(url: String) {
        val tabId = Uri.parse(url).getQueryParameter("tab")
        // An unknown tab id shows a not-found message with no id.
        val streamCategory = StreamCategory.from(tabId) ?: let {
            view.showTabNotFound(null)
            return@showTabEdit
        }
        // Logged-out users are checked against the local default tabs, with no request. Logged-in
        // users are checked against the id list fetched from the server.
        if (!loginService.isLoggedIn()) {
            StreamTabDefaults.loggedOutTabs().find { it.category == streamCategory }?.let {
                view.showTab(streamCategory)
            } ?: view.showTabNotFound(tabId)
            return@showTabEdit
        }

        disposableStreamTabs = streamTabsService.getStreamTabs()
                .G(AppSchedulers.subThread())
                .y(AppSchedulers.mainThread())
                .j {
                    disposableStreamTabs.dispose()
                }
                .E(e_2 { response ->
                    val tabs = response.body()
                    if (tabs == null) {
                        view.showTabNotFound(null)
                    } else {
                        if (tabs.settingTabList.any { it.id == tabId }) {
                            view.showTab(streamCategory)
                        } else {
                            view.showTabNotFound(tabId)
                        }
                    }
                }, e_2 {
                    view.showTabNotFound(null)
                })
    }


    // The ad repository uses the current contentId. The listener forwards every response that has
    // a body to the view.
    private fun createAdService(adUnitId: String): AdService {
        val adRepository = adServiceProvider.createAdRequest(adUnitId, contentId)
        return adServiceProvider.createAdService(false, adRepository).apply {
            setListener(object : AdService.Listener {
                override fun onResponse(response: Response<AdList>) {
                    response.body()?.let {
                        view.showAds(it.list)
                    }
                }
            })
        }
    }

    private fun createVideoManager(): VideoManager {
        val contextWrapper = contextWrapper
        val streamCategoryTag = jp.co.weltalin.android.yjtop.domain.model.StreamCategory.Detail.tag
        val screenId = "detail-article"
        return object : VideoManager(contextWrapper.context, streamCategoryTag, screenId) {

            override fun setupVideoView(videoView: VideoPlayerView) {
                // The UI type is set before the superclass setup runs.
                videoView.setUiType(0)
                super.setupVideoView(videoView)
            }

            override fun showMuteText(data: MuteData, muteText: String) {
                view.showVideoMuteText(data, muteText)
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

    private fun mapGoogleAd(response: Response<GoogleAd>, adCacheKey: String): MmonAdState {
        // If the native ad carries a stored mmon ad under "key_ydn_mmon_ad", it is shown as a list
        // ad. The native ad and its cache key are kept so they can be released later. Otherwise
        // the Google ad itself is used.
        val nativeAd = response.body()?.nativeAd ?: return MmonAdState.Empty
        val ydnAd = nativeAd.extras.getString("key_ydn_mmon_ad")?.let { MmonYdnCustomEvent.getAd(it) }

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

    // Two states count as the same ad only when they are the same kind and their responses share a
    // timestamp. Empty matches only Empty. A change of kind therefore always releases the old ad.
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
            override fun release(presenter: DetailFragmentBasePresenter) {
                // Nothing happens without a native ad. The ad is destroyed before its cache entry
                // is cleared.
                value.body()?.nativeAd?.let {
                    it.destroy()
                    presenter.googleAdService.clearCachedAd(cacheKey)
                }
            }
        }

        class MmonAdListState(
                val value: Response<AdList>,
                private val passBackOrigin: NativeAd? = null,
                private val passBackOriginCacheKey: String? = null
        ) : MmonAdState() {

            override fun release(presenter: DetailFragmentBasePresenter) {
                // Release happens only when both the origin native ad and its cache key are
                // present. The stored mmon ad is removed by its key before the native ad is
                // destroyed.
                passBackOrigin?.let {
                    val originCacheKey = passBackOriginCacheKey ?: return@let

                    passBackOrigin.extras.getString("key_ydn_mmon_ad")
                            ?.let { key -> MmonYdnCustomEvent.removeAd(key) }
                    passBackOrigin.destroy()

                    presenter.googleAdService.clearCachedAd(originCacheKey)
                }
            }
        }

        data object Empty : MmonAdState()
    }

    // Carries the responses exactly as received, together with the items built from them, so the
    // main-thread callback can compare and store them.
    private class ContentsBundle(
            val linkedContents: Response<LinkedContents>,
            val linkedAdList: Response<AdList>,
            val mmonAd: MmonAdState,
            val sortedItems: List<Any>
    )
}
