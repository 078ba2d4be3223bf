/*
 * Drives the lifetool screen: on resume or a RefreshEvent it clears pending subscriptions and
 * merges three concurrent loads (location then weather; a Ymobile check followed by personal
 * contents, statistics and cross-use tools; home notices from three sources), whose results land
 * in mutable presenter fields on the main scheduler. Once all three complete, one callback pushes
 * weather, tools, horoscopes, mail count, discovery-based weather images and a home-notice load
 * event to the view. Every subscription goes into one CompositeDisposable that onPause and each
 * refresh clear, and the EventBus registration lasts only from onResume to onPause. Balloon
 * callbacks decide whether the customize balloon shows, persisting close state and view counts in
 * LifetoolPreference, and a register-tool balloon runs a chain that saves favorites, refetches
 * contents and adds the new tool.
 */
package jp.co.weltalin.android.yjtop.lifetool

import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.home.event.LocationChangedEvent
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.homenotice.HomeNoticeService
import jp.co.weltalin.android.yjtop.application.lifetool.DiscoveryService
import jp.co.weltalin.android.yjtop.application.lifetool.PersonalContentsResult
import jp.co.weltalin.android.yjtop.application.lifetool.PersonalContentsService
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.application.toollist.PublicPickupsService
import jp.co.weltalin.android.yjtop.application.toollist.ToolListService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.auth.TokenExpiredException
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.NewArrivalsMailCount
import jp.co.weltalin.android.yjtop.domain.model.PublicContents
import jp.co.weltalin.android.yjtop.domain.model.Weather
import jp.co.weltalin.android.yjtop.domain.model.Ymobile
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import jp.co.weltalin.android.yjtop.domain.model.tool.LifetoolXUse
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolStatistics
import jp.co.weltalin.android.yjtop.home.LifetoolListener
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import jp.co.weltalin.android.yjtop.home.event.ViewVisibilityEvent
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.application.mail.MailService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.core.component.KoinComponent
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DebugPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LifetoolPreference
import jp.co.weltalin.android.yjtop.toolaction.ToolRouter
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.application.weather.WeatherService

/**
 * Presenter behind LifetoolContract. Nearly all of its state is plain mutable fields written from
 * observers on mainScheduler, so callers are expected to invoke it from the main thread.
 */
class LifetoolPresenter(
    private val view: LifetoolView,
    private val router: ToolRouter,
    private val lifetoolListener: LifetoolListener,
    private val personalContentsService: PersonalContentsService,
    private val loginService: LoginService,
    private val locationService: LocationService,
    private val weatherService: WeatherService,
    private val toolListService: ToolListService,
    private val badgeService: TabBarBadgeService,
    private val eventBus: EventBus,
    private val mailService: MailService,
    private val publicPickupsService: PublicPickupsService,
    private val screenSizeService: ScreenSizeService,
    private val telephonyUtilWrapper: TelephonyUtil,
    private val homeNoticeService: HomeNoticeService,
    private val apiErrorLog: ApiErrorLog,
    private val ioScheduler: Scheduler = AppSchedulers.subThread(),
    private val mainScheduler: Scheduler = AppSchedulers.mainThread(),
    private val computationScheduler: Scheduler = AppSchedulers.computation(),
    private var compositeDisposable: CompositeDisposable = CompositeDisposable(),
    private val predicate: Predicate<Throwable> = AppSchedulers.errorPredicate(),
    private val lifetoolPreference: LifetoolPreference,
    private val debugPreferenceRepository: DebugPreference,
    private val discoveryService: DiscoveryService,
    private val crossUseListener: CrossUseListener,
    private val density: Float
) : LifetoolContract, KoinComponent {

    /**
     * Set by a RefreshEvent and reset by onResume. When it is true, the completion of refreshAll
     * also asks the view to rebuild its lifetools.
     */
    private var reloadRequested: Boolean = false
    /**
     * Set to true on each resume. The first balloon update after that counts one extra view and
     * clears the flag, so each resume is counted once.
     */
    private var balloonShown = false
    /**
     * Written only by the Ymobile/personal-contents load. It makes refreshAll show the load error
     * and makes any balloon update hide the balloon.
     */
    private var loadFailed = false
    private var lifetoolFrom: String? = null
    /**
     * Stays 0 until contents load. With 0, any RegisterTool balloon fails the size >= maxCapacity
     * check and is hidden.
     */
    private var maxCapacity = 0
    /**
     * Last balloon passed to updateLifetoolCustomizeBalloon, including null. onBalloonClick acts
     * on this value.
     */
    private var customizeBalloon: LifetoolCustomizeBalloon? = null
    /**
     * jis that loadLocationAndWeather hands to the weather fetch. It comes from the linked
     * registered location, or from locationService when fetching locations fails.
     */
    private var localJis: String? = null
    private var homeNotice: HomeNotice? = null
    /**
     * Set only when loadPublicContents succeeds. It stays null until then, and that null goes to
     * markToolBadgeRead if the tool list is opened first.
     */
    private var publicContents: PublicContents? = null

    /**
     * Keeps the latest event per view: a new event for the same view replaces the older one.
     * HashMap iteration order is not arrival order.
     */
    private val viewVisibilityEvents = HashMap<ViewVisibilityEvent.View, ViewVisibilityEvent>()

    /**
     * refreshAll compares this to EMPTY_WEATHER by identity (===), so any failed weather load must
     * store that exact instance.
     */
    private var weather: Weather = EMPTY_WEATHER
    private var lifetools: List<Lifetool> = emptyList()

    // 天気データ
    private var weatherLabelResult: Result<Any?> = Result.success(null)
    /**
     * These three hold the previous discovery results. updateWeatherBadges compares new results
     * against them to decide whether weather logs changed, and the log-param builders read them.
     */
    private var rightIconResult: Result<Any?> = Result.success(null)
    private var radarRightIconResult: Result<Any?> = Result.success(null)

    companion object {
        // A single shared instance, so the identity checks against it work.
        private val EMPTY_WEATHER: Weather = Weather.empty()
        private const val URL = "https://app.example/weather/"
        private const val MAIL_TOOL_ID = "45"
        private const val HOROSCOPE_ID = "972"
        private const val WEATHER_MODULE_ID = "10"
        private const val WEATHER_RADAR_MODULE_ID = "241"
        // KEY_INFO is the single key of every map the weather and radar log builders return.
        // PARAM_ERROR is its value when the discovery results failed.
        private const val KEY_INFO = "info"
        private const val PARAM_ERROR = "error"
    }

    /**
     * Delivered only while registered, that is between onResume and onPause. Caches are cleared
     * before reloading so refreshOnResume fetches fresh data, and stale visibility events are
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        weatherService.clearCache()
        locationService.clearCache()
        publicPickupsService.clearCache()
        toolListService.clearCache()
        reloadRequested = true
        clearViewVisibilityEvents()
        refreshOnResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ViewVisibilityEvent) {
        viewVisibilityEvents[event.view] = event
        if (view.isViewShown()) {
            updateViewVisibility()
        }
    }

    /**
     * Runs a chain of gates, each of which hides the balloon and returns. Example: a RegisterTool
     * balloon, logged in, maxCapacity 10, two tools, target tool not registered yet: it passes the
     * capacity and duplicate checks but is hidden because size 2 < 3.
     */
    override fun updateLifetoolCustomizeBalloon(lifetoolCustomizeBalloon: LifetoolCustomizeBalloon?) {
        customizeBalloon = lifetoolCustomizeBalloon

        if (lifetoolCustomizeBalloon == null) {
            hideBalloon()
            return
        }

        // Runs before any of the hide gates, so the preference is updated even when the balloon
        // ends up hidden. The returned flag is used only for view counting further down.
        val hasShown = lifetoolPreference.updateBalloon(lifetoolCustomizeBalloon.id, lifetoolCustomizeBalloon.viewCount)

        if (view.isEditMode() || view.isDialogShown()) {
            hideBalloon()
            return
        }

        if (loadFailed) {
            hideBalloon()
            return
        }

        // A balloon with no promotion type is never shown.
        val type = lifetoolCustomizeBalloon.promotionType ?: run {
            hideBalloon()
            return
        }

        // Only RegisterTool balloons depend on login, capacity and the current tool list. The
        // other promotion types skip straight to the closed check.
        if (type is LifetoolCustomizeBalloon.PromotionType.RegisterTool) {
            if (!loginService.isLoginValid()) {
                hideBalloon()
                return
            }
            if (lifetools.size >= maxCapacity) {
                hideBalloon()
                return
            }
            if (lifetools.any { it.id == lifetoolCustomizeBalloon.toolId }) {
                hideBalloon()
                return
            }
            if (lifetools.size < 3) {
                hideBalloon()
                return
            }
        }

        // Once the user has closed the balloon it never shows again. It is hidden here only on the
        // first update after a resume, while balloonShown is still true.
        if (lifetoolPreference.isBalloonClosed()) {
            if (balloonShown) hideBalloon()
            return
        }

        if (balloonShown || hasShown) {
            lifetoolPreference.incrementViewCount()
            balloonShown = false
        }

        view.showCustomizeBalloon(lifetoolCustomizeBalloon)
        eventBus.post(ViewVisibilityEvent.shown(ViewVisibilityEvent.View.LIFETOOL_CUSTOMIZE_BALLOON))
    }

    /**
     * Only the discovery service is disposed here. compositeDisposable is cleared by onPause and
     * refreshOnResume instead.
     */
    override fun onDestroy() {
        discoveryService.dispose()
    }

    override fun onBalloonDismissed() = hideBalloon()

    override fun clearViewVisibilityEvents() {
        viewVisibilityEvents.clear()
    }

    override fun onWeatherClick() {
        // Both weather handlers build the URL from the current weather's jis and registration
        // state and the screen size. This one passes both leading flags as true.
        val argsUrl = WeatherUrlBuilder.createUrl(URL, weather.jis, true, true, weather.isRegistered, screenSizeService.getScreenSize())
        view.openWeatherUrl(argsUrl)
    }

    override fun onWeatherLabelClick() {
        // Passes only the first flag. Every other parameter not named here keeps
        // WeatherUrlBuilder's default.
        val argsUrl = WeatherUrlBuilder.createUrl(
            URL,
            weather.jis,
            true,
            isRegistered = weather.isRegistered,
            screenSize = screenSizeService.getScreenSize()
        )
        view.openWeatherUrl(argsUrl)
    }

    override fun onToolListClick() {
        // Marks the badge read against the last loaded publicContents, which may be null if
        // loading has not finished or failed.
        badgeService.markToolBadgeRead(publicContents)
        view.openToolList()
    }

    override fun onBalloonHidden() = hideBalloon()

    /**
     * Unlike onBalloonDismissed and onBalloonHidden, this also persists the closed state. After
     * that, updateLifetoolCustomizeBalloon returns early at its isBalloonClosed check.
     */
    override fun onBalloonCloseClick() = hideLoadingAndClose()

    /**
     * Does nothing if no balloon or promotion type is stored. The Browser, ToolList and ToolEdit
     * actions close the balloon for good right away. RegisterTool persists the close only when
     * registerTool succeeds.
     */
    override fun onBalloonClick() {
        val balloon = customizeBalloon ?: return
        val type = balloon.promotionType ?: return

        when (type) {
            is LifetoolCustomizeBalloon.PromotionType.RegisterTool -> registerTool(type, balloon)
            is LifetoolCustomizeBalloon.PromotionType.Browser -> {
                view.openUrl(type.url)
                hideLoadingAndClose()
            }
            LifetoolCustomizeBalloon.PromotionType.ToolList -> {
                view.openToolList()
                hideLoadingAndClose()
            }
            LifetoolCustomizeBalloon.PromotionType.ToolEdit -> {
                view.openToolSettings()
                hideLoadingAndClose()
            }
        }
    }

    override fun onRadarClick() {
        // A null latitude or longitude is passed on as a null string, not as text.
        view.openWeatherForCurrentLocation(
            weather.lat?.toString(),
            weather.lon?.toString()
        )
    }

    override fun onToolEditClick() {
        view.openToolSettings()
        // Hides without persisting a close, so the balloon may come back on the next update.
        hideBalloon()
    }

    /**
     * Decides banner and home-notice visibility. Kisekae balloon, brand panel ad and the two top
     * links hide notices but show the banner. Either EMG view shows both. With none of these
     * visible, login decides: logged in hides both, logged out shows both.
     */
    override fun updateViewVisibility() {
        val visibleEvents = viewVisibilityEvents.filterValues { it.isShown }

        // 表示中のビューのうち最初に見つかったもので状態を決める
        for (key in visibleEvents.keys) {
            when (key) {
                ViewVisibilityEvent.View.KISEKAE_BALLOON,
                ViewVisibilityEvent.View.BRAND_PANEL_AD,
                ViewVisibilityEvent.View.PERSONAL_TOP_LINK_1ST,
                ViewVisibilityEvent.View.TOP_LINK_1ST -> {
                    showErrorState()
                    return
                }
                ViewVisibilityEvent.View.LOCAL_EMG,
                ViewVisibilityEvent.View.EMG -> {
                    showLoadingState()
                    return
                }
                else -> Unit
            }
        }

        if (loginService.isLoginValid()) {
            hideLoadingState()
        } else {
            showLoadingState()
        }
    }

    override fun onHomeNoticeItemClick(homeNoticeItem: HomeNotice.Item) {
        // Only items flagged hideInTap store their puid, and the store happens before the link
        // opens.
        if (homeNoticeItem.hideInTap) {
            homeNoticeService.saveKey(homeNoticeItem.puid)
        }

        val location = homeNoticeItem.location
        // A ZOOMRADAR item without a location falls through to the browser with its linkUrl.
        if (homeNoticeItem.openTarget == HomeNotice.Item.OpenTarget.ZOOMRADAR && location != null) {
            router.openWeather(location.lat, location.lon)
        } else {
            router.openBrowser(homeNoticeItem.linkUrl)
        }
    }

    override fun onPause() {
        // Unregistering stops RefreshEvent and visibility events while paused. clear() disposes
        // in-flight loads, including a pending tool registration, but the composite can still be
        // used on the next resume.
        eventBus.unregister(this)
        compositeDisposable.clear()
    }

    override fun onResume() {
        // Flags are reset and the bus registered before loading, so events posted during the
        // refresh reach this presenter.
        reloadRequested = false
        balloonShown = true
        eventBus.register(this)
        refreshOnResume()
    }

    override fun onToolClick(tool: BasicTool) {
        // BadgeTypeが設定されてる場合のみバッジクリア
        if (tool is Lifetool && tool.badgeType != Lifetool.BadgeType.NONE) {
            personalContentsService.clearBadge(KisekaeSettings.getInstance().kisekaeId.orEmpty())
        }
    }

    override fun showHomeNoticeView(isOnlyHighPriority: Boolean) {
        // Does nothing until a home-notice load has produced a notice. The filtered items are
        // stored and then shown.
        homeNotice?.let {
            val items = homeNoticeService.filterNotices(it.homeNoticeMessage.items, isOnlyHighPriority)
            homeNoticeService.storeItems(items)
            view.showHomeNotices(items)
        }
    }

    override suspend fun updateToolStatistics(tool: BasicTool) {
        // Failures are logged under "ToolStatistics" and not rethrown, so callers never see a save
        // error.
        try {
            personalContentsService.saveTool(tool)
        } catch (e: Exception) {
            apiErrorLog.log(e, "ToolStatistics")
        }
    }

    /* ============================== HomeNotice ============================== */

    private fun getHomeNoticeCompletable(): Completable {
        // Each source is wrapped in a Result, so one failing source cannot fail the zip.
        // processHomeNotice decides from the three results what to keep.
        val tinyNotice = getHomeNoticeResult()
        val storedNotice = getHomeNoticeItemsResult()
        val shortNotice = getHomeNoticeResponseResult()

        // zip emits only after all three sources emit. Errors it still raises are completed only
        // when the shared predicate accepts them; other errors fail the merged refresh, and
        // refreshAll's onComplete does not run.
        return Single.zip(tinyNotice, storedNotice, shortNotice) { t1, t2, t3 ->
            Triple(t1, t2, t3)
        }
        .subscribeOn(ioScheduler)
        .observeOn(mainScheduler)
        .doOnSuccess {
            processHomeNotice(it)
        }
        .ignoreElement()
        .onErrorComplete(predicate)
    }

    /**
     * Merges the three home-notice results into homeNotice. Badge timing comes from the first
     * result, or from HomeNotice.empty when it failed. Items are concatenated in source order:
     * tiny, stored, then cross-use.
     */
    fun processHomeNotice(triple: Triple<Result<HomeNotice>, Result<List<HomeNotice.Item>>, Result<List<HomeNotice.Item>>>) {
        // どれも取得できなかった場合はお知らせなし
        if (triple.first.isFailure && (triple.second.isFailure && triple.third.getOrNull()?.isEmpty() ?: true)) {
            this.homeNotice = null
            return
        }

        val tinyHomeNotice = triple.first.getOrNull() ?: HomeNotice.empty
        val storedItems = triple.second.getOrNull() ?: emptyList()
        val zoomradarItems = triple.third.getOrNull() ?: emptyList()

        this.homeNotice = HomeNotice(
                tinyHomeNotice.badgeUpdateTime,
                tinyHomeNotice.badgeCacheDuration,
                HomeNotice.HomeNoticeMessage(tinyHomeNotice.homeNoticeMessage.items + storedItems + zoomradarItems)
        )
    }

    private fun getHomeNoticeResult(): Single<Result<HomeNotice>> {
        return lifetoolListener.getHomeNotice()
            .map { Result.success(it) }
            .onErrorReturn {
                Result.failure(it)
            }
    }

    private fun getHomeNoticeItemsResult(): Single<Result<List<HomeNotice.Item>>> {
        return lifetoolListener.getStoredHomeNoticeItems().map { result ->
            Result.success(result)
        }.onErrorReturn {
            Result.failure(it)
        }
    }

    private fun getHomeNoticeResponseResult(): Single<Result<List<HomeNotice.Item>>> {
        // A response with a null body counts as a successful empty list, not as a failure.
        return crossUseListener.getHomeNoticeItems().map { response ->
            Result.success(response.body() ?: emptyList())
        }.onErrorReturn {
            Result.failure(it)
        }
    }

    private fun getLifetoolXUsesResult(): Single<Result<List<LifetoolXUse>>> {
        // Same wrapping as the home-notice sources, so a failed cross-use fetch does not fail the
        // surrounding zip.
        return crossUseListener.getLifetoolXUses().map { response ->
            Result.success(response.body() ?: emptyList())
        }.onErrorReturn {
            Result.failure(it)
        }
    }

    /**
     * refreshAll reads this after the merge to choose between the success and failure HOME_NOTICE
     * events.
     */
    fun getHomeNotice(): HomeNotice? = homeNotice

    /* ============================== Ymobile ============================== */

    private fun getYmobileSingleSafely(): Single<Ymobile> {
        // Any error becomes a non-Ymobile result, so the register-tool chain continues without the
        // Ymobile flag.
        return lifetoolListener.getYmobile().onErrorReturn { Ymobile(false) }
    }

    /**
     * Ymobile result events are posted from ioScheduler. A Ymobile error is logged and replaced by
     * Ymobile(false), so the contents load still runs. Only a failure in personal contents or the
     * debug error switch reaches doOnError and sets loadFailed; statistics and cross-use errors
     * are absorbed.
     */
    private fun getYmobileCompletable(): Completable {
        return lifetoolListener.getYmobile()
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .doOnSuccess { ymobile ->
                eventBus.post(LoadEventResult.success(LoadEvent.Type.YMOBILE, ymobile))
            }
            .onErrorReturn {
                apiErrorLog.log(it, "ymobile")
                eventBus.post(LoadEventResult.failure(LoadEvent.Type.YMOBILE, it))
                Ymobile(false)
            }
            .flatMap { ymobile ->
                if (!debugPreferenceRepository.isLifetoolErrorEnabled()) {
                    Single.zip(
                        personalContentsService.getPersonalContents(
                            ymobile.isYmobileUser,
                            telephonyUtilWrapper.isSimReady(),
                            KisekaeSettings.getInstance().kisekaeId.orEmpty(),
                            density
                        ),
                        personalContentsService.getToolStatisticsSingle().onErrorReturn { throwable ->
                            apiErrorLog.log(throwable, "ToolStatistics")
                            ToolStatistics(emptyList())
                        },
                        getLifetoolXUsesResult()
                    ) { personalContents, toolStatistics, result ->
                        Triple(personalContents, toolStatistics, result)
                    }
                } else {
                    // When the debug lifetool-error switch is on, the load fails on purpose with a
                    // bare Throwable, exercising the loadFailed path.
                    Single.error<Triple<PersonalContentsResult, ToolStatistics, Result<List<LifetoolXUse>>>>(Throwable())
                }
            }
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .doOnSuccess { (personalContentsResult, toolStatistics, xUsesResult) ->
                // デバッグ設定のクロスユース一覧があればそちらを優先
                val xUses = debugPreferenceRepository.getDebugLifetoolXUses().takeIf { it.isNotEmpty() }
                    ?: xUsesResult.getOrNull()
                    ?: emptyList()
                // State is written on mainScheduler, after observeOn, before refreshAll's
                // onComplete reads it.
                val contents = personalContentsResult!!.personalContents
                lifetools = personalContentsService.buildLifetools(contents, toolStatistics, xUses)
                lifetoolFrom = contents.lifetoolFrom
                maxCapacity = contents.maxCapacity
                // A success clears any failure from an earlier load. The LIFETOOL success event
                // carries the raw response object.
                loadFailed = false
                eventBus.post(LoadEventResult.success(LoadEvent.Type.LIFETOOL, personalContentsResult.response))
            }
            .doOnError { e ->
                lifetools = emptyList()
                lifetoolFrom = null
                loadFailed = true
                eventBus.post(LoadEventResult.failure(LoadEvent.Type.LIFETOOL, e))
            }
            .ignoreElement()
            .onErrorComplete(predicate)
    }

    /* ============================== MailCount ============================== */

    private fun getMailCountSingle(): Single<Int> {
        // Any error yields 0, so a mail tool registration never fails because of the count.
        return mailService.getNewArrivalsMailCount()
            .map {
                it.count
            }
            .onErrorReturn {
                0
            }
    }

    /**
     * Clearing first cancels the loads of an earlier refresh still in flight, so a RefreshEvent
     * during loading does not deliver two results. The LIFETOOL message is posted before any load
     * starts.
     */
    private fun refreshOnResume() {
        compositeDisposable.clear()
        eventBus.post(LoadEventMessage(LoadEvent.Type.LIFETOOL))
        refreshAll()
        loadPublicContents()
    }

    private fun refreshAll() {
        // All three completables are subscribed at once. onComplete runs only after each has
        // completed; location/weather and home notices swallow their errors only when the
        // predicate matches.
        Completable.mergeArray(loadLocationAndWeather(), getYmobileCompletable(), getHomeNoticeCompletable())
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                // Ordering matters: the tool rebuild and log come first, then weather and
                // discovery. Horoscope and mail loads start inside updateLifetools only when
                // loading succeeded. The home-notice event is posted last.
                override fun onComplete() {
                    if (reloadRequested) {
                        view.refreshLifetools()
                    }
                    view.updateYokumiruToolLog(lifetoolFrom, lifetools)
                    if (weather === EMPTY_WEATHER) {
                        view.showWeatherUnavailable()
                    } else {
                        view.showWeather(weather, buildWeatherLogParams(), buildRadarLogParams())
                    }
                    // Uses locationService's current jis, not the localJis chosen for weather, so
                    // the two can differ after a location fetch failure.
                    loadDiscoveryForStatic(locationService.jisOrNull)
                    if (loadFailed) {
                        view.onLoadError()
                    } else {
                        updateLifetools(lifetools)
                        view.onScreenShown()
                    }
                    val notice = getHomeNotice()
                    if (notice != null) {
                        eventBus.post(LoadEventResult.success(LoadEvent.Type.HOME_NOTICE, notice))
                    } else {
                        eventBus.post(LoadEventResult.failure(LoadEvent.Type.HOME_NOTICE, Throwable()))
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    private fun loadPublicContents() {
        publicPickupsService.getPublicContents()
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribe(object : SingleObserver<PublicContents> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onSuccess(t: PublicContents) {
                    publicContents = t
                    // On error the badge keeps whatever visibility it had.
                    val shown = badgeService.shouldShowToolBadge(t)
                    view.setBadgeVisible(shown)
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Example: registered locations [A(linkFlag false), B(linkFlag true)] give B's jis.
     * Unregistered locations give null. If fetching locations fails, the stored jis from
     * locationService is used. The weather request runs in every case.
     */
    private fun loadLocationAndWeather(): Completable {
        return lifetoolListener.getLocations()
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .doOnSuccess { locations ->
                localJis = if (locations.isRegistered) {
                    locations.locationList.firstOrNull { it.linkFlag }?.jis
                } else {
                    null
                }
                // LocationChangedEvent is posted only when applyLocations reports a change, and it
                // is posted from ioScheduler.
                if (locationService.applyLocations(locations)) {
                    eventBus.post(LocationChangedEvent())
                }
            }
            .map { Unit }
            .onErrorReturn {
                localJis = locationService.jisOrNull
                Unit
            }
            .flatMap {
                weatherService.getWeather(localJis)
            }
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .doOnSuccess {
                weather = it
            }
            .doOnError {
                // Errors from getWeather reach here. A location failure falls back to the stored
                // jis above, so getWeather is still called after it.
                weather = EMPTY_WEATHER
            }
            .ignoreElement()
            .onErrorComplete(predicate)
    }

    /**
     * Skipped entirely unless isLoggedIn holds.
     */
    private fun loadMailCount() {
        if (!isLoggedIn()) {
            return
        }

        mailService.getNewArrivalsMailCount()
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribe(object : SingleObserver<NewArrivalsMailCount> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onSuccess(t: NewArrivalsMailCount) {
                    view.updateBadgeCount(t.count)
                }

                override fun onError(e: Throwable) {
                    // An expired token also prompts login. Every error shows a count of 0.
                    if (e is TokenExpiredException) {
                        view.showLoginAlert()
                    }
                    view.updateBadgeCount(0)
                }

            })
    }

    private fun isLoggedIn(): Boolean {
            // Both a non-empty yid2 and a valid login are required.
            return loginService.getYid2().isNotEmpty() && loginService.isLoginValid()
    }

    /**
     * Refreshes personal contents and the tool list in parallel. It completes only after both
     * complete and fails if either fails, which fails the register-tool chain without the
     * favorite-failure wrapper.
     */
    private fun prefetchPersonalContents(): Completable {
        val a = personalContentsService.refreshPersonalContents(KisekaeSettings.getInstance().kisekaeId.orEmpty())
        val b = toolListService.loadTools(false, telephonyUtilWrapper.isSimReady()).toObservable()
        return Observable.merge(a, b).ignoreElements()
    }

    /**
     * This presenter subscribes to ViewVisibilityEvent, so while registered the hidden event also
     * updates its own visibility map.
     */
    private fun hideBalloon() {
        view.hideCustomizeBalloon()
        eventBus.post(ViewVisibilityEvent.hidden(ViewVisibilityEvent.View.LIFETOOL_CUSTOMIZE_BALLOON))
    }

    private fun hideLoadingAndClose() {
        hideBalloon()
        lifetoolPreference.closeBalloon()
    }

    /**
     * Despite the name, this makes both the home notice and the banner visible.
     */
    private fun showLoadingState() {
        view.setHomeNoticeVisible(true)
        view.setBannerVisible(true)
    }

    private fun hideLoadingState() {
        view.setHomeNoticeVisible(false)
        view.setBannerVisible(false)
    }

    private fun showErrorState() {
        view.setHomeNoticeVisible(false)
        view.setBannerVisible(true)
    }

    /**
     * Sends the current tool ids with the new id appended. Example: tools [a,b] with slks [sa,sb]
     * and new tool c/sc request [a,b,c]; on success the view gets ([sa,sb],[sa,sb,sc]) after a
     * 1000 ms delay on computationScheduler.
     */
    private fun registerFavoriteCompletable(type: LifetoolCustomizeBalloon.PromotionType.RegisterTool): Completable {
        val toolIds = lifetools.map { it.id }.toMutableList()
        toolIds.add(type.id)
        val slks = lifetools.map { it.slk }

        return toolListService.fetchLifetoolFavorites(toolIds)
            .flatMapCompletable { result ->
                if (result.isSuccess) {
                    Completable.complete().delay(1000L, TimeUnit.MILLISECONDS, computationScheduler)
                } else {
                    // A non-success result becomes an error carrying its message. Every error,
                    // this one included, is then wrapped in RegisterLifetoolFavoriteException
                    // below.
                    Completable.error(IllegalStateException(result.message))
                }
            }
            .onErrorResumeNext {
                Completable.error(RegisterLifetoolFavoriteException(it))
            }
            .observeOn(mainScheduler)
            .doOnComplete {
                val newSlks = slks.toMutableList()
                newSlks.add(type.slk)
                view.onSectionsLoaded(slks, newSlks)
            }
            .doOnError {
                view.onSectionsFailed(slks, type.slk)
            }
            .observeOn(ioScheduler)
    }

    /**
     * Steps run strictly in sequence: save favorites, prefetch contents, read Ymobile, re-fetch
     * contents, statistics and cross-use tools, rebuild state, then load extras for the new tool.
     * The deferred steps are built only after the previous step completes.
     */
    private fun registerTool(type: LifetoolCustomizeBalloon.PromotionType.RegisterTool, balloon: LifetoolCustomizeBalloon) {
        view.dismissPromoBalloon()

        registerFavoriteCompletable(type)
            .andThen(Completable.defer { prefetchPersonalContents() })
            .andThen(Single.defer { getYmobileSingleSafely() })
            .flatMap { ymobile ->
                Single.zip(
                    personalContentsService.getPersonalContents(
                        ymobile.isYmobileUser,
                        telephonyUtilWrapper.isSimReady(),
                        KisekaeSettings.getInstance().kisekaeId.orEmpty(),
                        density
                    ),
                    personalContentsService.getToolStatisticsSingle().onErrorReturn { throwable ->
                        apiErrorLog.log(throwable, "ToolStatistics")
                        ToolStatistics(emptyList())
                    },
                    getLifetoolXUsesResult()
                ) { personalContents, toolStatistics, result ->
                    Triple(personalContents, toolStatistics, result)
                }
            }
            .observeOn(mainScheduler)
            .doOnSuccess { (personalContentsResult, toolStatistics, xUsesResult) ->
                val contents = personalContentsResult!!.personalContents
                // Unlike the resume load, this ignores the debug cross-use list, and it leaves
                // loadFailed unchanged.
                lifetools = personalContentsService.buildLifetools(contents, toolStatistics, xUsesResult.getOrNull() ?: emptyList())
                lifetoolFrom = contents.lifetoolFrom
                maxCapacity = contents.maxCapacity
            }
            .map {
                // first throws if the new id is missing from the rebuilt list. That error reaches
                // onError and takes the hideCustomizeBalloon branch.
                lifetools.first { it.id == type.id }
            }
            .observeOn(ioScheduler)
            .flatMap { lifetool ->
                when (lifetool.id) {
                    // Mail and horoscope tools load their extra data before the tool is added. Any
                    // other tool carries two nulls.
                    MAIL_TOOL_ID -> getMailCountSingle().map { count ->
                        Triple<Lifetool, Int?, List<Discovery.Horoscope>?>(lifetool, count, null)
                    }
                    HOROSCOPE_ID -> getHoroscopeDiscovery().map { discovery ->
                        Triple<Lifetool, Int?, List<Discovery.Horoscope>?>(
                            lifetool,
                            null,
                            discovery.results[HOROSCOPE_ID]?.horoscopes ?: emptyList()
                        )
                    }
                    else -> Single.just(Triple<Lifetool, Int?, List<Discovery.Horoscope>?>(lifetool, null, null))
                }
            }
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribe(object : SingleObserver<Triple<Lifetool, Int?, List<Discovery.Horoscope>?>> {
                override fun onSubscribe(disposable: Disposable) {
                    compositeDisposable.add(disposable)
                }

                override fun onSuccess(registeredTool: Triple<Lifetool, Int?, List<Discovery.Horoscope>?>) {
                    // The view gets !hasRegistered, so it can tell whether this is the first tool
                    // ever registered. The flag is saved before the view is told.
                    val hasRegistered = lifetoolPreference.hasRegisteredTool()
                    if (!hasRegistered) {
                        lifetoolPreference.setRegisteredTool()
                    }
                    lifetoolPreference.closeBalloon()
                    view.updateYokumiruToolLog(lifetoolFrom, lifetools)
                    view.addLifetool(registeredTool, !hasRegistered, balloon)
                }

                override fun onError(throwable: Throwable) {
                    // A favorite-save failure resets the promo balloon. Any later failure hides
                    // the balloon instead.
                    if (throwable is RegisterLifetoolFavoriteException) {
                        view.resetPromoBalloon()
                    } else {
                        view.hideCustomizeBalloon()
                    }
                }
            })
    }

    /**
     * Shows the list first, then starts one load per matching tool. A duplicated id would start
     * its load twice.
     */
    private fun updateLifetools(lifetools: List<Lifetool>) {
        view.showLifetools(lifetools)
        lifetools.forEach { tool ->
            when (tool.id) {
                HOROSCOPE_ID -> loadHoroscopes()
                MAIL_TOOL_ID -> loadMailCount()
            }
        }
    }

    private fun getHoroscopeDiscovery(): Single<Discovery> {
        val localJis = locationService.jisOrNull
        // A null jis is passed as an empty string. Errors become an empty Discovery, so the caller
        // never fails here.
        return discoveryService.getDiscoveryStream(localJis.orEmpty(), AppSchedulers.subThread())
                .onErrorReturn { Discovery(emptyMap()) }
    }

    private fun loadHoroscopes() {
        val localJis = locationService.jisOrNull
        discoveryService.getDiscoveryStream(localJis.orEmpty(), AppSchedulers.subThread())
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(object : SingleObserver<Discovery> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onSuccess(discovery: Discovery) {
                        // Horoscopes come from the entry keyed by HOROSCOPE_ID. A missing entry or
                        // any error shows an empty list.
                        view.showHoroscopes(
                                discovery.results[HOROSCOPE_ID]?.horoscopes ?: emptyList()
                        )
                    }

                    override fun onError(e: Throwable) {
                        view.showHoroscopes(emptyList())
                    }
                })
    }

    /**
     * Picks the highest-priority label and icons per module. Example: labels with priorities
     * [1,5,3] use the 5. An empty or missing list gives success(null). An error passes the same
     * failure to all three updates and the badge refresh.
     */
    private fun loadDiscoveryForStatic(localJis: String?) {
        discoveryService.getDiscoveryStream(localJis.orEmpty(), AppSchedulers.subThread())
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(object : SingleObserver<Discovery> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onSuccess(discovery: Discovery) {
                        val weatherLabel = discovery.results[WEATHER_MODULE_ID]?.bottomWeatherLabels?.maxByOrNull { it.priority }
                        val weatherRightIcon = discovery.results[WEATHER_MODULE_ID]?.bottomRightIcons?.maxByOrNull { it.priority }
                        val weatherRadarRightIcon = discovery.results[WEATHER_RADAR_MODULE_ID]?.bottomRightIcons?.maxByOrNull { it.priority }

                        updateWeatherLabelStatic(Result.success(weatherLabel), WEATHER_MODULE_ID)
                        updateRightIconStatic(Result.success(weatherRightIcon), WEATHER_MODULE_ID)
                        updateRightIconStatic(Result.success(weatherRadarRightIcon), WEATHER_RADAR_MODULE_ID)
                        updateWeatherBadges(Result.success(weatherLabel), Result.success(weatherRightIcon), Result.success(weatherRadarRightIcon))
                    }

                    override fun onError(throwable: Throwable) {
                        updateWeatherLabelStatic(Result.failure(throwable), WEATHER_MODULE_ID)
                        updateRightIconStatic(Result.failure(throwable), WEATHER_MODULE_ID)
                        updateRightIconStatic(Result.failure(throwable), WEATHER_RADAR_MODULE_ID)
                        updateWeatherBadges(Result.failure(throwable), Result.failure(throwable), Result.failure(throwable))
                    }
                })
    }

    private fun updateWeatherBadges(
            resultWeatherLabel: Result<Any?>,
            resultRightIcon: Result<Any?>,
            resultWeatherRadarRightIcon: Result<Any?>
    ) {
        // Two failures count as equal whatever their throwables. Successes compare through Result
        // equality, which uses the wrapped values' equals.
        val equalResultWeatherLabel = weatherLabelResult == resultWeatherLabel
                || weatherLabelResult.isFailure && resultWeatherLabel.isFailure
        val equalResultRightIcon = rightIconResult == resultRightIcon
                || rightIconResult.isFailure && resultRightIcon.isFailure
        val equalResultWeatherRadarRightIcon = radarRightIconResult == resultWeatherRadarRightIcon
                || radarRightIconResult.isFailure && resultWeatherRadarRightIcon.isFailure

        // Stored before the log builders run, so the params sent to refreshWeatherLogs reflect the
        // new results. The first flag is true when any of the three results changed.
        weatherLabelResult = resultWeatherLabel
        rightIconResult = resultRightIcon
        radarRightIconResult = resultWeatherRadarRightIcon

        view.refreshWeatherLogs(
                !(equalResultWeatherLabel && equalResultRightIcon && equalResultWeatherRadarRightIcon),
                buildWeatherLogParams(),
                buildRadarLogParams()
        )
    }

    private fun updateRightIconStatic(result: Result<Any?>, moduleId: String) {
        // In dark mode the dark image URL is chosen. A missing icon or a failure gives a null URL,
        // and the failure flag lets the view tell the two apart. Unknown module ids do nothing.
        val rightIcon = result.getOrNull() as Discovery.BottomRightIcon?
        val url = if (view.isDarkMode()) {
            rightIcon?.darkImageUrl
        } else {
            rightIcon?.imageUrl
        }
        when (moduleId) {
            WEATHER_MODULE_ID -> {
                view.loadForecastImage(url, result.isFailure)
            }
            WEATHER_RADAR_MODULE_ID -> {
                view.loadSecondaryImage(url, result.isFailure)
            }
        }
    }

    private fun updateWeatherLabelStatic(result: Result<Any?>, moduleId: String) {
        // Only the weather module shows a message banner. Other module ids are ignored.
        val weatherLabel = result.getOrNull() as Discovery.BottomWeatherLabel?
        when (moduleId) {
            WEATHER_MODULE_ID -> {
                view.showMessageBanner(
                        weatherLabel?.message,
                        if (view.isDarkMode()) {
                            weatherLabel?.darkImageUrl
                        } else {
                            weatherLabel?.imageUrl
                        },
                        result.isFailure
                )
            }
        }
    }

    private fun buildWeatherLogParams(): Map<String, String>? {
        // Error params are used only when both the label and the icon failed. If only one failed,
        // its getOrNull is null, and the other alone supplies the options.
        if (weatherLabelResult.isFailure && rightIconResult.isFailure) {
            return mapOf(KEY_INFO to PARAM_ERROR)
        }
        val weatherLabel = weatherLabelResult.getOrNull() as Discovery.BottomWeatherLabel?
        val rightIcon = rightIconResult.getOrNull() as Discovery.BottomRightIcon?
        if (weatherLabel == null && rightIcon == null) {
            return null
        }
        val logOptions = mutableListOf<String>()
        if (weatherLabel != null) {
            for (option in weatherLabel.logOptions) {
                logOptions.add(option.key + "=" + option.value)
            }
        }
        if (rightIcon != null) {
            for (option in rightIcon.logOptions) {
                logOptions.add(option.key + "=" + option.value)
            }
        }
        // Label options come first, then icon options, joined with joinToString's default ", ".
        // Example: label {a:1} and icon {b:2} give info "a=1, b=2".
        return mapOf(KEY_INFO to logOptions.joinToString())
    }

    private fun buildRadarLogParams(): Map<String, String>? {
        if (radarRightIconResult.isFailure) {
            return mapOf(KEY_INFO to PARAM_ERROR)
        }
        // A successful null icon gives null params. Otherwise the options are joined through
        // formatLogOption.
        return (radarRightIconResult.getOrNull() as Discovery.BottomRightIcon?)?.let {
            mapOf(KEY_INFO to it.logOptions.joinToString(transform = ::formatLogOption))
        }
    }

    private fun formatLogOption(option: Discovery.LogOption): CharSequence {
        return option.key + "=" + option.value
    }

    /**
     * Wraps favorite-save errors so registerTool's onError can tell them apart from failures in
     * later steps.
     */
    private class RegisterLifetoolFavoriteException(cause: Throwable) : Throwable(cause)
}
