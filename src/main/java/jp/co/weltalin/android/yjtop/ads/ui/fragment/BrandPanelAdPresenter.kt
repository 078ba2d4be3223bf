/*
 * Loads one brand panel ad for the home screen and shows it in the first slot view that accepts
 * it, or hides the panel when none does. loadAd resolves a cache time for the signed-in user and
 * builds a cache key from it. It then fetches on the io scheduler and hands the result to
 * displayAd on the main scheduler, which registers the shown view for viewability and logs it.
 * Cache time and user id live in the companion object, so every presenter instance shares them.
 * onStart clears visibility state and registers for EventBus events, and onStop unregisters.
 */
package jp.co.weltalin.android.yjtop.ads.ui.fragment

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.ads.AdDataHelper
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.home.event.ViewVisibilityEvent
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.BrandPanelAdScreenModule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.ads.data.YdnAdData
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import io.reactivex.Scheduler
import io.reactivex.Single
import jp.co.weltalin.android.ads.viewability.ViewableMonitor
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import io.reactivex.functions.Consumer

/**
 * responsiveBrandPanelAdView may be null, in which case displayAd skips that slot and moves on to
 * the hidden-ad and fallback branches.
 */
class BrandPanelAdPresenter(
    val view: BrandPanelAdContract,
    private val brandPanelAdView: AdSlotView,
    private val autoPlayVideoBrandPanelAdView: AdSlotView,
    private val inBannerSurveyBrandPanelAdView: AdSlotView,
    private val carouselBrandPanelAdView: AdSlotView,
    private val responsiveBrandPanelAdView: AdSlotView?,
    private val adRetriever: AdRetriever = AdRetriever.instance,
    private val viewableMonitor: ViewableMonitor,
    private val ioScheduler: Scheduler = AppSchedulers.subThread(),
    private val mainScheduler: Scheduler = AppSchedulers.mainThread(),
    private val clock: Clock = Clock(),
    private val eventBus: EventBus = EventBus.getDefault()
) : BrandPanelAdPresenterContract {

    /**
     * State here outlives any single presenter, so a recreated presenter reuses the previous cache
     * time and user.
     */
    companion object {
        private val cachePolicy = CachePolicy.BRAND_PANEL_AD
        /**
         * handleViewVisibility hides the content only after an event has arrived for each of these
         * four views.
         */
        private val trackedViews = hashSetOf(
            ViewVisibilityEvent.View.LOGIN_PANEL,
            ViewVisibilityEvent.View.TOP_LINK_1ST,
            ViewVisibilityEvent.View.PERSONAL_TOP_LINK_1ST,
            ViewVisibilityEvent.View.EMG
        )
        /**
         * Zero makes resolveCacheTime treat the TTL as expired, because any real clock time is
         * larger than 0 plus the TTL.
         */
        private var cacheTime: Long = 0
        private var encryptedYid: String? = null
    }

    private var currentAdData: AdData? = null
    /**
     * Keyed by view, so a later event for the same view replaces the earlier one instead of being
     * counted twice.
     */
    private val visibilityEvents = HashMap<ViewVisibilityEvent.View, ViewVisibilityEvent>()

    /**
     * Starts disposed so that the first loadAd can call dispose without a null check.
     */
    private var disposable: Disposable = Disposables.disposed()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        // Clearing the cache time forces a new cache key, so the next load fetches instead of
        // reusing the cached ad.
        setCacheTime(0)
        resetVisibilityEvents(false)
        view.loadAd()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ViewVisibilityEvent) {
        handleViewVisibility(event)
    }

    private fun setCacheTime(timeMillis: Long) {
        cacheTime = timeMillis
    }

    private fun setEncryptedYid(encryptedYid: String?) {
        BrandPanelAdPresenter.encryptedYid = encryptedYid
    }

    /**
     * Returns true only when the time changes, which is how loadAd tells a fresh fetch from a
     * cache hit.
     */
    private fun updateCacheTime(cacheTime: Long): Boolean {
        if (cacheTime == getCacheTime()) return false
        setCacheTime(cacheTime)
        return true
    }

    private fun resetVisibilityEvents(start: Boolean) {
        if (start) {
            visibilityEvents.clear()
        } else {
            // LOGIN_PANEL is not removed here, so its last reported state still counts after a
            // refresh.
            visibilityEvents.remove(ViewVisibilityEvent.View.TOP_LINK_1ST)
            visibilityEvents.remove(ViewVisibilityEvent.View.PERSONAL_TOP_LINK_1ST)
            visibilityEvents.remove(ViewVisibilityEvent.View.EMG)
        }
    }

    private fun reportCurrentAd() {
        currentAdData?.let { viewableMonitor.checkViewable(listOf(it)) }
    }

    private fun fetchAdData(adUnitId: String, cacheKey: String): Single<AdData> {
        // Only the first list entry is used; disposing the subscription before it finishes
        // releases the ad unit in the retriever.
        return adRetriever.retrieve(adUnitId, cacheKey)
            // An empty ad stands in when the response carries no ad
            .map { response ->
                response.body()
                    ?.takeIf { it.list.isNotEmpty() && it.list[0] != null }
                    ?.list
                    ?.get(0)
                    ?: createEmptyAdData()
            }
            .doOnDispose { adRetriever.disposeAdUnit(adUnitId) }
    }

    private fun getCacheTime(): Long {
        return cacheTime
    }

    private fun getEncryptedYid(): String? {
        return encryptedYid
    }

    private fun buildCacheKey(adUnitId: String, cacheTime: Long): String {
        if (adUnitId.isEmpty()) throw IllegalArgumentException("AD Unit ID is empty.")
        // The unit id and time are joined with no separator, for example "abc" and 1000 give
        // key("abc1000").
        return cachePolicy.key("$adUnitId$cacheTime")
    }

    // For the same user the previous cache time is kept until the cache TTL has passed
    private fun resolveCacheTime(
        encryptedYid: String?
    ): Long {
        val currentTime = clock.currentTimeMillis()
        // Any change of user, including null to a value on login, starts a new cache period.
        if (encryptedYid != getEncryptedYid()) return currentTime
        val previousCacheTime = getCacheTime()
        // If the TTL converts to 300000 ms and the previous time is 1000000, a clock of 1200000
        // keeps 1000000 while 1400000 takes the new time.
        return if (currentTime > previousCacheTime + cachePolicy.timeUnit.toMillis(cachePolicy.ttl.toLong())) currentTime else previousCacheTime
    }

    private fun handleViewVisibility(event: ViewVisibilityEvent) {
        if (!trackedViews.contains(event.view)) return
        visibilityEvents[event.view] = event
        // A shown event wins at once; a hidden event only hides the content once all four tracked
        // views have reported and none is shown.
        when {
            event.isShown -> {
                view.showSeparatorlessLayout()
            }
            visibilityEvents.size == trackedViews.size -> {
                if (visibilityEvents.values.none { it.isShown }) {
                    view.hideContent()
                }
            }
        }
    }

    /**
     * Other panels on the bus receive this event; BRAND_PANEL_AD is not in trackedViews, so this
     * presenter ignores its own post.
     */
    private fun notifyVisibility(visible: Boolean) {
        if (visible) {
            eventBus.post(ViewVisibilityEvent.shown(ViewVisibilityEvent.View.BRAND_PANEL_AD))
        } else {
            eventBus.post(ViewVisibilityEvent.hidden(ViewVisibilityEvent.View.BRAND_PANEL_AD))
        }
    }

    private fun reportAdType(type: BrandPanelAdScreenModule.BrandPanelAdType, data: YdnAdData) {
        view.reportImageAdShown(type)
        if (AdDataHelper.needsAdditionalLog(data)) {
            view.notifyInBannerAdShown(type)
        }
    }

    override fun loadAd(adUnitId: String) {
        if (adUnitId.isEmpty()) throw IllegalArgumentException()

        // The user id feeds resolveCacheTime, so the cache key is tied to the signed-in user.
        val encryptedYid = DomainRegistry.getInstance().loginService.getEncryptedYid2()
        val cacheTime = resolveCacheTime(encryptedYid)
        val cacheKey = buildCacheKey(adUnitId, cacheTime)

        // Disposing the previous load runs its doOnDispose, so only one request is in flight at a
        // time.
        disposable.dispose()
        disposable = fetchAdData(adUnitId, cacheKey)
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribe(
                Consumer { adData ->
                    val cacheTimeUpdated = updateCacheTime(cacheTime)
                    // A changed cache time means a freshly fetched ad, so any playing video is
                    // paused and displayAd is told it is not cached.
                    if (cacheTimeUpdated) {
                        view.pauseVideoAd()
                    }

                    // The user is stored only after a successful load, so a failure leaves both
                    // the previous user and cache time as they were.
                    setEncryptedYid(encryptedYid)
                    displayAd(adData, !cacheTimeUpdated)
                },
                Consumer { view.onHideAllAds() }
            )
    }

    override fun onResume() {
        // onResume and onPause both recheck viewability of whatever ad is current; with no current
        // ad nothing happens.
        reportCurrentAd()
    }

    override fun onPause() {
        reportCurrentAd()
    }

    override fun cancel() {
        disposable.dispose()
    }

    override fun onStart() {
        // A fresh start forgets every earlier panel state, LOGIN_PANEL included, unlike the
        // refresh path.
        resetVisibilityEvents(true)
        eventBus.register(this)
    }

    override fun onStop() {
        eventBus.unregister(this)
    }

    /**
     * All fields are null; the result goes through displayAd like a real ad, so the slot views
     * decide how to treat it.
     */
    fun createEmptyAdData(): AdData {
        return AdData(YdnAdData(null, null, null, null, null))
    }

    fun displayAd(adData: AdData, cache: Boolean) {
        // Slots are tried in order and the first showAd that returns true wins; later slots are
        // not asked.
        currentAdData = when {
            brandPanelAdView.showAd(adData, cache) -> {
                if (AdDataHelper.isImageViewableTarget(adData.data)) {
                    viewableMonitor.register(adData, brandPanelAdView.adView)
                }
                view.showBrandPanelAdOnly()
                notifyVisibility(true)
                if (!brandPanelAdView.isViewLogged()) {
                    reportAdType(BrandPanelAdScreenModule.BrandPanelAdType.IMAGE, adData.data)
                }
                adData
            }
            autoPlayVideoBrandPanelAdView.showAd(adData, cache) -> {
                if (AdDataHelper.isMovieViewableTarget(adData.data)) {
                    viewableMonitor.register(adData, autoPlayVideoBrandPanelAdView.adView)
                }
                view.showAutoPlayAd()
                notifyVisibility(true)
                if (!autoPlayVideoBrandPanelAdView.isViewLogged()) {
                    reportAdType(BrandPanelAdScreenModule.BrandPanelAdType.MOVIE, adData.data)
                }
                adData
            }
            inBannerSurveyBrandPanelAdView.showAd(adData, cache) -> {
                viewableMonitor.register(adData, inBannerSurveyBrandPanelAdView.adView)
                view.showInBannerSurveyAd()
                notifyVisibility(true)
                view.reportImageAdShown(BrandPanelAdScreenModule.BrandPanelAdType.IMAGE)
                adData
            }
            carouselBrandPanelAdView.showAd(adData, cache) -> {
                // Counts zero pages when the ad carries no carousel items.
                val size = adData.data.carouselItems?.size ?: 0
                viewableMonitor.register(adData, carouselBrandPanelAdView.adView)
                view.showCarouselAd()
                notifyVisibility(true)
                view.reportPageCount(size)
                adData
            }
            // Comparing with true treats a null view as not shown and allows the smart cast used
            // below.
            responsiveBrandPanelAdView?.showAd(adData, cache) == true -> {
                viewableMonitor.register(adData, responsiveBrandPanelAdView.adView)
                view.showBrandPanelAd()
                notifyVisibility(true)
                if (!responsiveBrandPanelAdView.isViewLogged()) {
                    reportAdType(BrandPanelAdScreenModule.BrandPanelAdType.IMAGE, adData.data)
                }
                adData
            }
            // An ad that no slot shows can still be tracked against an anchor view, and it stays
            // current so onResume and onPause check it.
            AdDataHelper.isHiddenViewableTarget(adData.data) -> {
                view.hideAllAds()
                notifyVisibility(false)
                view.findAnchorView()?.let { viewableMonitor.register(adData, it) }
                adData
            }
            else -> {
                // Leaving currentAdData null makes reportCurrentAd a no-op until another ad is
                // shown.
                view.hideAllAds()
                notifyVisibility(false)
                null
            }
        }
    }
}
