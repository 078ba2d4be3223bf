/*
 * Coordinates the home screen's extra content: promotions, feature flags, review and update
 * dialogs, bottom-tab and tool balloons, emergency state and the privacy-policy agreement modal.
 * Each load method subscribes to a service on the io scheduler, observes on main, and hands the
 * result to flagManager. flagManager is built with this presenter as its listener, and the
 * contract overrides further down forward its decisions to the view. EventBus events, received
 * only between onResume and onPause, feed flagManager as well. Each load method keeps its latest
 * subscription in a field and removes the previous one from compositeDisposable before subscribing
 * again.
 */
package jp.co.weltalin.android.yjtop.home

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.content.PackageManagerCompat
import jp.co.weltalin.android.weather.core.common.logger.AppLogger
import com.google.common.util.concurrent.ListenableFuture
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.application.review.DefaultReviewDisplayChecker
import jp.co.weltalin.android.yjtop.application.review.DisplayCheckerImpl
import jp.co.weltalin.android.yjtop.application.review.ReviewDisplayChecker
import jp.co.weltalin.android.yjtop.application.review.ReviewDisplayTerm
import io.reactivex.MaybeObserver
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.addTo
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.common.PpaModalListener
import jp.co.weltalin.android.yjtop.common.TabStateStore
import jp.co.weltalin.android.yjtop.domain.auth.LoginFrom
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.HomeBottomTabPromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.PpaModalBucketInfo
import jp.co.weltalin.android.yjtop.domain.model.Promotions
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.Review
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking
import jp.co.weltalin.android.yjtop.domain.model.UpdateVersionInfo
import jp.co.weltalin.android.yjtop.domain.model.flag.BrowserSyncPromotion
import jp.co.weltalin.android.yjtop.domain.model.flag.Emergency
import jp.co.weltalin.android.yjtop.domain.model.flag.Flag
import jp.co.weltalin.android.yjtop.domain.model.flag.FlagManager
import jp.co.weltalin.android.yjtop.domain.model.flag.KisekaeSync
import jp.co.weltalin.android.yjtop.domain.model.flag.LoginPromotion
import jp.co.weltalin.android.yjtop.domain.model.flag.Promotion
import jp.co.weltalin.android.yjtop.domain.model.flag.ReLoginPromotion
import jp.co.weltalin.android.yjtop.domain.model.flag.RestrictHibernationPromotion
import jp.co.weltalin.android.yjtop.domain.model.flag.ReviewPromotion
import jp.co.weltalin.android.yjtop.domain.model.flag.SearchPinWidgetPromotion
import jp.co.weltalin.android.yjtop.domain.model.flag.SearchShortcutPromotion
import jp.co.weltalin.android.yjtop.domain.model.flag.TabAppealInfo
import jp.co.weltalin.android.yjtop.domain.model.flag.TabAppealInfoManager
import jp.co.weltalin.android.yjtop.domain.model.flag.TabPromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.flag.TabUpdate
import jp.co.weltalin.android.yjtop.domain.model.flag.TutorialBalloonPromotion
import jp.co.weltalin.android.yjtop.domain.model.flag.VersionUpPromotion
import jp.co.weltalin.android.yjtop.domain.model.flag.ZeroTapLoginPromotion
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgSet
import jp.co.weltalin.android.yjtop.domain.repository.TrendRepository
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.HomeScreen
import jp.co.weltalin.android.yjtop.kisekae.KisekaeLoadedEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.rxSingle
import kotlinx.coroutines.suspendCancellableCoroutine
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BootPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.ReviewPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.VersionCheckPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.promotion.PromotionStateHolder
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.application.review.ReviewService
import jp.co.weltalin.android.yjtop.application.home.FlagService
import jp.co.weltalin.android.yjtop.application.home.PromotionsService
import jp.co.weltalin.android.yjtop.home.tabpage.AssistTabPage
import jp.co.weltalin.android.yjtop.home.tabpage.BrowserTabPage
import jp.co.weltalin.android.yjtop.home.tabpage.FollowTabPage
import jp.co.weltalin.android.yjtop.home.tabpage.HomeTabPage
import jp.co.weltalin.android.yjtop.home.tabpage.MiscTabPage
import jp.co.weltalin.android.yjtop.home.tabpage.ServiceTabPage
import jp.co.weltalin.android.yjtop.home.tabpage.TabPageListHolder
import jp.co.weltalin.android.yjtop.home.tabpage.ToolsTabPage
import jp.co.weltalin.android.yjtop.home.tabpage.TrendTabPage
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.trend.TrendRankingTrace
import jp.co.weltalin.android.yjtop.common.url.LinkParser
import jp.co.weltalin.android.yjtop.application.tabbar.UpdateTrendBadgeUseCase
import jp.co.weltalin.android.yjtop.application.versioncheck.VersionCheckService
import kotlin.coroutines.resume

/**
 * Only the first six parameters lack defaults; the rest fall back mostly to DomainRegistry
 * singletons. Default expressions may only read parameters declared above them, which is why
 * displayChecker follows clock and reviewPreferenceRepository, and updateTrendBadgeUseCase follows
 * homePreferenceRepository.
 */
open class ExtraContentsPresenter(
    private val view: ExtraContentsView,
    private val serviceLogger: ServiceLogger<HomeScreen>,
    private val compositeDisposable: CompositeDisposable,
    private val loginService: LoginService,
    private val locationService: LocationService,
    private val crossUseListener: CrossUseListener,
    private val flagService: FlagService = FlagService(),
    private val promotionsService: PromotionsService = PromotionsService(),
    private val reviewService: ReviewService = ReviewService(DomainRegistry.getInstance()),
    private val versionCheckService: VersionCheckService = VersionCheckService(DomainRegistry.getInstance()),
    private val reviewPreferenceRepository: ReviewPreferenceRepository =
        DomainRegistry.getInstance().preferenceRepositories.review(),
    private val versionCheckPreferenceRepository: VersionCheckPreferenceRepository =
        DomainRegistry.getInstance().preferenceRepositories.versionCheck(),
    private val homePreferenceRepository: HomePreferenceRepository =
        DomainRegistry.getInstance().preferenceRepositories.home(),
    private val bootPreferenceRepository: BootPreferenceRepository =
        DomainRegistry.getInstance().preferenceRepositories.boot(),
    private val trendRepository: TrendRepository = TrendRepository(CachePolicy.TREND_SEARCH_WORD_RANKING.toCacheInfo()),
    private val clock: Clock = Clock(),
    protected val displayChecker: ReviewDisplayChecker =
        DefaultReviewDisplayChecker(clock, ReviewDisplayTerm(), reviewPreferenceRepository),
    private val eventBus: EventBus = EventBus.getDefault(),
    private val tabAppealInfoManager: TabAppealInfoManager = TabAppealInfoManager.instance,
    private val promotionStateHolder: PromotionStateHolder = DomainRegistry.getInstance().promotionStateHolder,
    private val module: HomeModule2 = DefaultHomeModule2(),
    private val updateTrendBadgeUseCase: UpdateTrendBadgeUseCase = UpdateTrendBadgeUseCase(homePreferenceRepository),
    private val badgeService: TabBarBadgeService = TabBarBadgeService(DomainRegistry.getInstance())
) : ExtraContentsContract, FlagManager.FlagManagerListener {

    companion object {}

    // value is matched against a balloon's balloonPosition in onBottomTabBalloonClicked, and
    // activityType is what view.selectTab receives. For example, balloonPosition 2 finds TREND and
    // selects 6; a position with no entry switches no tab.
    enum class BalloonPosition(val value: Int, val activityType: Int) {
        HOME(1, 0),
        TREND(2, 6),
        FOLLOW(3, 4),
        ASSIST(4, 5),
    }

    // Each starts already disposed so the first load can hand it to compositeDisposable.remove before
    // any subscription exists; onSubscribe later replaces it with the live one.
    private var flagDisposable: Disposable = Disposables.disposed()
    private var promotionsDisposable: Disposable = Disposables.disposed()
    private var reviewDisposable: Disposable = Disposables.disposed()
    private var versionCheckDisposable: Disposable = Disposables.disposed()
    private var lifetoolDisposable: Disposable = Disposables.disposed()
    private var balloonDisposable: Disposable = Disposables.disposed()
    private var toolBalloonDisposable: Disposable = Disposables.disposed()
    // module.createFlagManager receives this presenter while it is still being constructed, so the
    // listener is handed over before the init block below has run.
    protected val flagManager: FlagManager = module.createFlagManager(this)
    private val tabStateStore: TabStateStore = module.getTabStateStore()
    // Compared against "miniy" when the agreement modal reports acceptance, to skip opening the
    // agreement page.
    private val appType = module.getAppType()

    // Records a launch time on every construction; updateReviewState records one again later.
    init {
        reviewPreferenceRepository.saveLaunchTime(clock.now())
    }

    // Delivered on the main thread, and only while registered, i.e. between onResume and onPause.
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: RefreshEvent?) {
        flagManager.onRefresh()
    }

    // Only the LIFETOOL type triggers a refresh; messages of any other type are ignored.
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: LoadEventMessage) {
        when {
            event.matchesType(LoadEvent.Type.LIFETOOL) -> flagManager.onRefreshLifetool()
        }
    }

    // Only LoadEventResult instances reach handleLoadEvent; other LoadEvent subclasses fall
    // through the when and are dropped.
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: LoadEvent) {
        when {
            event is LoadEventResult -> handleLoadEvent(event)
        }
    }

    // Runs on an EventBus background thread. Both the emitted values and any error are discarded
    // by the empty handlers; adding the subscription to compositeDisposable lets a dispose of that
    // container end it.
    @Subscribe(threadMode = ThreadMode.ASYNC)
    override fun onEvent(event: KisekaeLoadedEvent) {
        compositeDisposable.add(
            flagManager.onKisekaeLoaded()
                .asObservable()
                .subscribe({ }, { })
        )
    }

    // Must pair with onResume: greenrobot EventBus throws when a subscriber registers twice, so
    // register and unregister have to alternate.
    open fun onPause() {
        eventBus.unregister(this)
        tabAppealInfoManager.shouldRefresh = true
    }

    // Registers before notifying flagManager, so events posted as a result of onResume already
    // reach this presenter.
    open fun onResume(isTabInitialized: Boolean, isActivityRecreated: Boolean) {
        eventBus.register(this)
        flagManager.onResume(isTabInitialized, isActivityRecreated)
    }

    open fun onLoginFromChanged(loginFrom: LoginFrom) {
        promotionStateHolder.setLoginFrom(loginFrom)
    }

    // Reached from showPromotion for a ReviewPromotion. The dialog appears only when the review
    // loads and displayChecker approves it; an error shows nothing and reports nothing to
    // flagManager.
    protected open fun loadReviewPromotion() {
        compositeDisposable.remove(reviewDisposable)
        reviewService.getReview()
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.main())
            .subscribe(object : SingleObserver<Review> {
                // Kept so the next loadReviewPromotion call can pass this subscription to
                // compositeDisposable.remove.
                override fun onSubscribe(d: Disposable) {
                    reviewDisposable = d
                    compositeDisposable.add(reviewDisposable)
                }

                override fun onError(e: Throwable) {
                }

                override fun onSuccess(review: Review) {
                    if (displayChecker.shouldShow(review)) {
                        view.showReviewDialog()
                    }
                }
            })
    }

    // A Maybe ends in exactly one of onSuccess, onComplete or onError, and each calls
    // onCheckVersionLoaded once, so flagManager always gets an answer. It gets null both when no
    // dialog is due and when the check fails.
    protected open fun checkAppVersion() {
        compositeDisposable.remove(versionCheckDisposable)
        versionCheckService.checkVersion(Build.VERSION.RELEASE, "3.184.0")
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.main())
                .subscribe(object : MaybeObserver<UpdateVersionInfo.DialogInfo> {
                    override fun onSubscribe(d: Disposable) {
                        versionCheckDisposable = d
                        compositeDisposable.add(versionCheckDisposable)
                    }

                    override fun onComplete() {
                        flagManager.onCheckVersionLoaded(null)
                    }

                    override fun onSuccess(data: UpdateVersionInfo.DialogInfo) {
                        flagManager.onCheckVersionLoaded(data)
                    }

                    override fun onError(e: Throwable) {
                        AppLogger.error(e)
                        flagManager.onCheckVersionLoaded(null)
                    }
                })
    }

    // Public entry point to the protected checkAppVersion, so callers outside the class can
    // trigger a new check.
    open fun recheckAppVersion() {
        checkAppVersion()
    }

    // The balloon is marked closed, its view count reset and the view cleared before anything
    // else, so a click hides it even when flagManager no longer holds a balloon; in that case
    // nothing is logged or opened.
    open fun onBottomTabBalloonClicked() {
        homePreferenceRepository.saveBalloonClosed()
        homePreferenceRepository.resetBalloonViewCount()
        view.setBottomTabPromoBalloon(null)
        val promo = flagManager.bottomTabPromoBalloon ?: return
        val linkUrl = promo.url.orEmpty()
        val promoParams = promo.toPromoParams()
        serviceLogger.logClick(
            serviceLogger.getModule().HomeBeaconFactory().promoBeacon(promoParams)
        )
        // Switches tabs before handling the link, so a stream-category selection or opened link
        // happens on the tab the balloon points at.
        BalloonPosition.entries
            .find { it.value == promo.balloonPosition }
            ?.let { view.selectTab(it.activityType) }
        // An empty or null url ends the handling after the tab switch.
        if (linkUrl.isNotEmpty()) {
            // This holds a Boolean: whether the link targets the stream tab.
            val uri = LinkParser().parse(linkUrl).isStreamTabLink()
            if (uri) {
                val tab = Uri.parse(linkUrl).getQueryParameter("tab")
                val tabCategory = StreamCategory.from(tab)
                // The category is selected only when the "tab" query parameter maps to a
                // StreamCategory that the view can show. Otherwise, for example when the parameter
                // is missing or unknown, control falls through to openLink.
                if (tabCategory != null && !tab.isNullOrEmpty() && view.canSelectStreamCategory(tabCategory)) {
                    view.selectStreamCategory(tabCategory)
                    return
                }
            }
            // A fresh holder listing all eight tab pages in this order is built on every click and
            // passed with the url to the view.
            val pageListHolder = TabPageListHolder(
                listOf(
                    HomeTabPage(), TrendTabPage(), ToolsTabPage(), FollowTabPage(),
                    AssistTabPage(), ServiceTabPage(), BrowserTabPage(), MiscTabPage()
                )
            )
            view.openLink(pageListHolder, linkUrl)
        }
    }

    // The close beacon is logged only when flagManager still holds a balloon, but the closed flag,
    // the count reset and the hide always run.
    open fun onBottomTabBalloonDismissed() {
        flagManager.bottomTabPromoBalloon?.let {
            val params = it.toPromoParams()
            serviceLogger.logClick(serviceLogger.getModule().HomeBeaconFactory().closeBeacon(params))
        }
        homePreferenceRepository.saveBalloonClosed()
        homePreferenceRepository.resetBalloonViewCount()
        view.setBottomTabPromoBalloon(null)
    }

    // Detaches the PpaModalListener installed by showPrivacyPolicyAgreementIfNeeded, so later
    // modal callbacks no longer reach this presenter.
    open fun clearTabState() {
        tabStateStore.setListener(null)
    }

    // Single.zip emits only when both the cross-use request and the trend request succeed. An
    // error from either goes to onBottomTabBalloonError, which reports null. getTrendBalloon
    // already converts repository errors into an empty ranking, so the cross-use side is the usual
    // source of failure.
    open fun loadBottomTabBalloon() {
        compositeDisposable.remove(balloonDisposable)
        val crossUse = crossUseListener.getBottomTabPromoBalloon()
        val trend = getTrendBalloon()
        // Either body may be null; selectBottomTabBalloon treats a null as no candidate.
        Single.zip(crossUse, trend) { crossUse, trend ->
            Pair(crossUse.body(), trend.body())
        }.subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.main())
            .doOnSubscribe(::setBalloonDisposable)
            .subscribe(::selectBottomTabBalloon, ::onBottomTabBalloonError)
            .addTo(compositeDisposable)
    }

    // Shared by the click, close and view logs so that all three send the same eight fields in the
    // order buildBalloonParams expects.
    private fun HomeBottomTabPromoBalloon.toPromoParams() = HomeScreen.buildBalloonParams(
        id,
        message,
        balloonPosition,
        colorType,
        positionId,
        scenarioId,
        offerId,
        aggregateId
    )

    // The trend balloon wins over the cross-use one unless the user has closed it. For example, if
    // trend "a" is closed and cross "b" is not, "b" is chosen; if both are closed or null, null is
    // chosen. flagManager is notified in every case.
    private fun selectBottomTabBalloon(pair: Pair<HomeBottomTabPromoBalloon?, HomeBottomTabPromoBalloon?>) {
        val (cross, trend) = pair
        val select = if (trend != null && !homePreferenceRepository.isBalloonClosed(trend.id)) {
            trend
        } else if (cross != null && !homePreferenceRepository.isBalloonClosed(cross.id)) {
            cross
        } else {
            null
        }
        flagManager.onBottomTabPromoBalloonLoaded(select)
    }

    // Turning the error into a null load keeps flagManager's balloon step from waiting on a result
    // that never comes.
    private fun onBottomTabBalloonError(e: Throwable) {
        flagManager.onBottomTabPromoBalloonLoaded(null)
    }

    // Method reference target for doOnSubscribe, which stores the upstream subscription in
    // balloonDisposable.
    private fun setBalloonDisposable(d: Disposable) {
        balloonDisposable = d
    }

    // Builds a balloon only when the ranking has trendLive with a balloon. Only id, text and
    // viewCount come from the ranking; the icon address and the remaining fields are fixed. Any
    // other ranking maps to Response.empty().
    fun getTrendBalloon(): Single<Response<HomeBottomTabPromoBalloon>> {
        return getTrendSearchWordRanking()
                .map {
                    it.trendLive?.balloon?.let { balloon ->
                        Response(
                            HomeBottomTabPromoBalloon(
                                balloon.id,
                                "https://cdn.example/images/app/trendtab/icon/trend_4x.png",
                                balloon.text,
                                2,
                                "",
                                balloon.viewCount,
                                0
                            )
                        )
                    } ?: Response.empty()
                }
    }

    // Runs only for its side effect and returns the same ranking. A ranking with trendLive updates
    // the trend badge from its badgeId; one without it clears the badge.
    private fun handleRankingBadge(trend: TrendSearchWordRanking) = trend.also {
        val trendLive = it.trendLive
        if (trendLive != null) updateTrendBadgeUseCase.execute(trendLive.badgeId)
        else badgeService.clearTrendBadge()
    }

    // rxSingle wraps the suspend repository call. Because map runs before onErrorReturn, a failure
    // in either the fetch or the badge update clears the badge and yields
    // TrendSearchWordRanking.empty(), so subscribers never see an error. doFinally stops the trace
    // on success, on the fallback and on dispose.
    fun getTrendSearchWordRanking(): Single<TrendSearchWordRanking> = rxSingle {
        trendRepository.getTrendSearchWordRankingWithCaching()
    }.map { handleRankingBadge(it) }
        .onErrorReturn {
            badgeService.clearTrendBadge()
            TrendSearchWordRanking.empty()
        }
        .doFinally { TrendRankingTrace.stop() }

    // Any failure of the cross-use request, and any error while awaiting it, becomes null, which
    // showPrivacyPolicyAgreementIfNeeded reads as "do not show the modal".
    suspend fun getPpaModalBucketInfo(): PpaModalBucketInfo? {
        return try {
            val resp = crossUseListener.getPpaModalBucketInfo().await()
            resp.body()
        } catch (e: Throwable) {
            null
        }
    }

    // The location's jis code is sent only when withJisCode is true; otherwise getPromotions
    // receives null.
    open fun loadPromotions(withJisCode: Boolean) {
        compositeDisposable.remove(promotionsDisposable)
        val jisCode = if (withJisCode) locationService.jis else null
        promotionsService.getPromotions(jisCode)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.main())
            .subscribe(object : SingleObserver<Promotions> {
                // Stored promotions are cleared as soon as the new request starts, so flagManager
                // does not keep acting on the previous set while this one loads.
                override fun onSubscribe(d: Disposable) {
                    flagManager.clearPromotions()

                    promotionsDisposable = d
                    compositeDisposable.add(promotionsDisposable)
                }

                // A failed request reports an empty Promotions, so flagManager always receives a
                // result for this load.
                override fun onError(e: Throwable) {
                    flagManager.onPromotionsLoaded(Promotions())
                }

                override fun onSuccess(promotions: Promotions) {
                    flagManager.onPromotionsLoaded(promotions)
                }
            })
    }

    // An error and a response without a body both reach flagManager as null.
    open fun loadToolBalloon() {
        compositeDisposable.remove(toolBalloonDisposable)
        crossUseListener.getToolBalloonInfo()
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.main())
                .subscribe(object : SingleObserver<Response<ToolBalloonInfo>> {
                    override fun onSubscribe(d: Disposable) {
                        toolBalloonDisposable = d
                        compositeDisposable.add(toolBalloonDisposable)
                    }

                    override fun onError(e: Throwable) {
                        flagManager.onToolBalloonInfoLoaded(null)
                    }

                    override fun onSuccess(response: Response<ToolBalloonInfo>) {
                        val info = response.body()
                        flagManager.onToolBalloonInfoLoaded(info)
                    }
                })
    }

    // The view's load state is read when the flag arrives on the main thread, not when the request
    // starts. An error is ignored, and onFlagLoaded is then not called.
    open fun loadFlag() {
        compositeDisposable.remove(flagDisposable)
        flagService.getFlag()
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.main())
            .subscribe(object : SingleObserver<Flag> {
                override fun onSubscribe(d: Disposable) {
                    flagDisposable = d
                    compositeDisposable.add(flagDisposable)
                }

                override fun onError(e: Throwable) {
                }

                override fun onSuccess(flag: Flag) {
                    flagManager.onFlagLoaded(flag, view.getFlagLoadState())
                }
            })
    }

    // An error and a response without a body both reach flagManager as null, matching
    // loadToolBalloon.
    open fun loadLifetoolBalloon() {
        compositeDisposable.remove(lifetoolDisposable)
        crossUseListener.getLifetoolCustomizeBalloon()
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.main())
                .subscribe(object : SingleObserver<Response<LifetoolCustomizeBalloon>> {
                    override fun onSubscribe(d: Disposable) {
                        lifetoolDisposable = d
                        compositeDisposable.add(lifetoolDisposable)
                    }

                    override fun onError(e: Throwable) {
                        flagManager.onLifetoolCustomizeBalloonLoaded(null)
                    }

                    override fun onSuccess(response: Response<LifetoolCustomizeBalloon>) {
                        val balloon = response.body()
                        flagManager.onLifetoolCustomizeBalloonLoaded(balloon)
                    }
                })
    }

    // Returns true for the two request codes handled here, even when params is null, so callers
    // know the result was consumed.
    open fun onActivityResult(requestCode: Int, resultCode: Int, params: Bundle?): Boolean = when (requestCode) {
        // 更新ダイアログの結果
        311 -> {
            if (params != null) {
                handleUpdateDialogResult(resultCode, params)
            }
            true
        }
        // The pending flag is cleared whatever button closed the dialog; only a positive result
        // tells the view the restriction was accepted.
        312 -> {
            bootPreferenceRepository.setDialogPending(false)
            if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                view.onRestrictHibernationAccepted()
            }
            true
        }
        else -> {
            false
        }
    }

    // Without serialized dialog info under "updateAlertDialog" nothing happens. Any result code
    // other than the three buttons sends an empty action to the view. The action is reported
    // first, and then the dialog type decides the follow-up, independent of the button: force
    // always calls onForceUpdate, preannounce stores today's date, and notice stores the latest
    // app version.
    private fun handleUpdateDialogResult(resultCode: Int, params: Bundle) {
        val dialogInfo = params.getSerializable("updateAlertDialog") as UpdateVersionInfo.DialogInfo?
                ?: return

        val selectedAction = when (resultCode) {
            DialogInterface.BUTTON_NEUTRAL -> dialogInfo.getNeutralButton().action()
            DialogInterface.BUTTON_NEGATIVE -> dialogInfo.getNegativeButton().action()
            DialogInterface.BUTTON_POSITIVE -> dialogInfo.getPositiveButton().action()
            else -> ""
        }
        view.onUpdateDialogAction(selectedAction)
        when (dialogInfo.type()) {
            UpdateVersionInfo.DialogInfo.Type.force -> view.onForceUpdate()
            UpdateVersionInfo.DialogInfo.Type.preannounce -> versionCheckPreferenceRepository.setPreannouncedAt(clock.today())
            UpdateVersionInfo.DialogInfo.Type.notice -> versionCheckPreferenceRepository.setNoticedVersion(dialogInfo.latestAppVersion())
            else -> {}
        }
    }

    // Clears the pending flag for the same request code as onActivityResult, but ignores the
    // result code and params, so the view is not told of acceptance.
    open fun handleHibernationResult(requestCode: Int, params: Bundle?): Boolean = when (requestCode) {
        312 -> {
            bootPreferenceRepository.setDialogPending(false)
            true
        }
        else -> {
            false
        }
    }

    // The listener runs on the main executor only after the future has completed, so future.get()
    // in the handler returns without blocking the main thread.
    open fun checkUnusedAppRestrictions(context: Context) {
        val future = PackageManagerCompat.getUnusedAppRestrictionsStatus(context)
        future.addListener(
                { handleUnusedAppRestrictions(future) },
                ContextCompat.getMainExecutor(context)
        )
    }

    // Only a status exactly equal to the checked value reports true; any other value, or null,
    // reports false.
    private fun handleUnusedAppRestrictions(future: ListenableFuture<Int>) {
        val status = future.get()
        // 5: UnusedAppRestrictionsConstants.API_31
        if (status == null || status != 5) {
            flagManager.onUnusedAppRestrictionsStatusLoaded(false)
        } else {
            flagManager.onUnusedAppRestrictionsStatusLoaded(true)
        }
    }

    // Saves the launch time before DisplayCheckerImpl.update runs, so the update runs after that
    // write.
    open fun updateReviewState() {
        reviewPreferenceRepository.saveLaunchTime(clock.now())
        DisplayCheckerImpl(clock, reviewPreferenceRepository).update()
    }

    // Sends a fixed "ppInfo" payload through ServiceLogger2, not serviceLogger. ppType and ppVer
    // are sent empty and the skip is recorded under the code S001.
    override fun sendLogForShowPpaModalSkip() {
        val ppInfo = mapOf(
            "ppServ" to "top",
            "ppType" to "",
            "ppVer" to "",
            "ppCode" to "S001",
            "ppMsg" to "The modal was contolled by the service side.",
            "ppPhase" to "display",
        )
        ServiceLogger2.send(CustomEvent.create("ppInfo", ppInfo))
    }

    override fun setPlaceholder(placeholder: String) {
        view.setPlaceholder(placeholder)
    }

    // Suppression is checked on each call, so a suppressed appeal is dropped, not queued.
    override fun showAppealPromotion(promotionName: String, url: String) {
        if (!view.isPromotionSuppressed()) {
            view.showAppealPromotion(promotionName, url)
        }
    }

    override fun showHomeNoticeView(isOnlyHighPriority: Boolean) = view.showHomeNoticeView(isOnlyHighPriority)

    // Suspends until a single Boolean is produced. It is false right away when the user is not
    // logged in or the bucket says not to show the modal; otherwise it is the value passed to
    // onClosed. The work runs in a new IO scope, not the caller's. Each resume is guarded by
    // cont.isActive, because resuming a continuation that has already completed throws.
    override suspend fun showPrivacyPolicyAgreementIfNeeded(): Boolean = suspendCancellableCoroutine { cont ->
        CoroutineScope(Dispatchers.IO).launch {
            if (!loginService.isLoggedIn) {
                if (cont.isActive) {
                    cont.resume(false)
                }
                return@launch
            }
            val info = getPpaModalBucketInfo()
            // Bucket value and listener are set before tabStateStore.show, so the modal's
            // callbacks reach this listener from its first event.
            if (info != null && info.bucket.shouldShowPpaModal()) {
                tabStateStore.setBucketValue(info.bucket.value)
                tabStateStore.setListener(object : PpaModalListener {
                    override fun onShown() = Unit

                    // Acceptance only opens the agreement page, and only when appType is not
                    // "miniy". It does not resume the caller; that waits for onClosed.
                    override fun onAgreementResult(result: Boolean) {
                        if (result) {
                            if (appType == "miniy") {
                                return
                            }
                            // 同意導線に遷移する
                            val agreeUrl =
                                "https://id.example/federation/promotion/start/?useCaseCode=01-pp_modal-www_app&successUrl=https%3A%2F%2Fredirect.example%2Fr%2Fexample&cancelUrl=https%3A%2F%2Fredirect.example%2Fr%2Fexample"
                            view.openUrl(agreeUrl)
                        }
                    }

                    override fun onClosed(result: Boolean) {
                        if (cont.isActive) {
                            cont.resume(result)
                        }
                    }

                    // Adds the scenario, offer and aggregate ids from the bucket info to every
                    // modal log before sending it.
                    override fun onLog(event: String, data: HashMap<String, String>) {
                        data["sid"] = info.scenarioId.toString()
                        data["oid"] = info.offerId.toString()
                        data["agid"] = info.aggregateId.toString()
                        ServiceLogger2.send(CustomEvent.create(event, data))
                    }
                })
                // The guid and access token come from loginService at the moment the modal is
                // shown.
                val guid = loginService.getUserInfo().guid
                val token = loginService.getAccessToken()
                tabStateStore.show(guid, token)
            } else {
                if (cont.isActive) {
                    cont.resume(false)
                }
            }
        }
    }

    // Order matters. Emergency and TutorialBalloon return at once, and version-up and hibernation
    // dialogs show, all before the suppression check, so these four are never suppressed. Every
    // type in the when below is dropped while the view suppresses promotions. A VersionUpPromotion
    // with null dialogInfo shows nothing, and a type listed nowhere does nothing.
    override fun showPromotion(promotion: Promotion) {
        if (promotion is Emergency) {
            view.showEmergency(promotion)
            return
        }
        if (promotion is VersionUpPromotion) {
            promotion.dialogInfo?.let { view.showUpdateDialog(it) }
        }
        if (promotion is RestrictHibernationPromotion) {
            view.showRestrictHibernationDialog()
        }
        if (promotion is TutorialBalloonPromotion) {
            view.showTutorialBalloon(promotion)
            return
        }
        if (view.isPromotionSuppressed()) {
            return
        }
        when (promotion) {
            is ReLoginPromotion -> view.showReLoginPromotion()
            is ZeroTapLoginPromotion -> view.showZeroTapLoginPromotion()
            is LoginPromotion -> view.showLoginPromotion(promotion)
            is KisekaeSync -> view.showKisekaeSync(promotion)
            is TabUpdate -> view.showTabUpdate()
            is TabPromoBalloon -> view.showTabPromoBalloon(promotion)
            is SearchPinWidgetPromotion -> view.showSearchPinWidgetPromotion()
            is SearchShortcutPromotion -> view.showSearchShortcutPromotion()
            is ReviewPromotion -> loadReviewPromotion()
            is BrowserSyncPromotion -> view.showBrowserSyncPromotion(promotion.loginFrom)
        }
    }

    // Posts null too, which passes the absence of an appeal on to observers of the manager.
    override fun showTabAppeal(info: TabAppealInfo?) {
        tabAppealInfoManager.postValue(info)
    }

    // Writes to the process-wide EmgStatus rather than to this presenter or the view.
    override fun updateEmgStatus(isAnyEmgShowing: Boolean) {
        EmgStatus.setShowing(isAnyEmgShowing)
    }

    // A null balloon resets the stored id and count to "" and 0. A non-null one always has its
    // info stored first. It is then hidden if any tutorial, overlay, dialog or detail is showing,
    // or if the view limit is reached. Otherwise it is shown and logged.
    override fun updateHomeBottomTabPromoBalloon(bottomTabPromoBalloon: HomeBottomTabPromoBalloon?, isRefresh: Boolean) {
        if (bottomTabPromoBalloon == null) {
            homePreferenceRepository.updateBalloonInfo("", 0)
            view.setBottomTabPromoBalloon(null)
            return
        }
        val isPromoCountUpdated =
            homePreferenceRepository.updateBalloonInfo(bottomTabPromoBalloon.id, bottomTabPromoBalloon.viewCount)
        if (view.isTutorialShowing() || view.isOverlayShowing() || view.isDialogShowing() || view.isDetailShowing()) {
            view.setBottomTabPromoBalloon(null)
            return
        }
        if (homePreferenceRepository.isBalloonViewLimitReached()) {
            view.setBottomTabPromoBalloon(null)
            return
        }
        // The view count grows only on refresh, when the stored info changed, or when the count is
        // outdated. For example, with isRefresh false, unchanged info and a current count, the
        // balloon is shown again without incrementing.
        if (isRefresh || isPromoCountUpdated || homePreferenceRepository.isBalloonCountOutdated()) {
            homePreferenceRepository.incrementBalloonViewCount()
        }
        view.setBottomTabPromoBalloon(bottomTabPromoBalloon)
        // Each display logs both a promo view and a close-button view with the same params.
        bottomTabPromoBalloon.toPromoParams()
            .let {
                serviceLogger.logView(serviceLogger.getModule().HomeLogFactory().promoLog(it))
                serviceLogger.logView(serviceLogger.getModule().HomeLogFactory().closeLog(it))
            }
    }

    override fun updateLifetoolCustomizeBalloon(lifetoolCustomizeBalloon: LifetoolCustomizeBalloon?) {
        view.updateLifetoolCustomizeBalloon(lifetoolCustomizeBalloon)
    }

    override fun updateToolBalloonInfo(toolBalloonInfo: ToolBalloonInfo?) {
        view.updateToolBalloonInfo(toolBalloonInfo)
    }

    // Cancelled events are ignored. EMG, LOCAL_EMG and YMOBILE return after their own branch;
    // LIFETOOL, HOME_NOTICE and TOP_LINK_1ST do not return, so each of their checks runs in turn.
    protected open fun handleLoadEvent(event: LoadEventResult) {
        if (event.isCancelled()) {
            return
        }
        if (event.matchesType(LoadEvent.Type.EMG)) {
            // as? binds tighter than ==, so any non-Boolean or null data counts as not displayed.
            val isEmgDisplay = event.data as? Boolean == true
            flagManager.onEmgLoaded(isEmgDisplay)
            return
        }
        if (event.matchesType(LoadEvent.Type.LOCAL_EMG)) {
            // Displayed only when the load succeeded and the set is non-null and non-empty.
            val localEmgSet = event.data as LocalEmgSet?
            val isEmgDisplay = !event.isError() && localEmgSet != null && !localEmgSet.isEmpty()
            flagManager.onLocalEmgLoaded(isEmgDisplay)
            return
        }
        if (event.matchesType(LoadEvent.Type.YMOBILE)) {
            // A load that failed is the auth error the re-login promotion answers.
            flagManager.onYMobileLoaded(event.isError())
            return
        }
        if (event.matchesType(LoadEvent.Type.LIFETOOL)) {
            // Error state and display flag are passed separately; non-Boolean data counts as
            // false.
            val isLifetoolDisplay = (event.data as? Boolean) ?: false
            flagManager.onLifetoolLoaded(event.isError(), isLifetoolDisplay)
        }
        if (event.matchesType(LoadEvent.Type.HOME_NOTICE)) {
            // Any successful load whose data is a HomeNotice counts as displayed.
            val notice = event.data as? HomeNotice
            val isNoticeDisplay = !event.isError() && notice != null
            flagManager.onHomeNoticeLoaded(isNoticeDisplay)
        }
        if (event.matchesType(LoadEvent.Type.TOP_LINK_1ST)) {
            // Display needs only a successful load with a list, even an empty one. Critical is
            // true when any element is a TopLink with isCritical set; elements of other types are
            // skipped. For example, [non-critical, critical] yields display true, critical true.
            val list = event.data as? List<*>
            val isTopLinkDisplay = !event.isError() && list != null
            val isCritical = list?.any { (it as? TopLink)?.isCritical == true } ?: false
            flagManager.onTopLink1stLoaded(isTopLinkDisplay, isCritical)
        }
    }

    // Forwards tab initialization so flagManager can advance any promotion it holds until the tabs
    // exist.
    open fun onTabInitialized() {
        flagManager.onTabInitialized()
    }
}
