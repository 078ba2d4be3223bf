/*
 * Loads one CrossUseOffer, from the disk cache or else from the network, and hands out its parts,
 * such as coupons, balloons, notices and campaigns, as separate Single results. Every accessor
 * first calls refreshCrossUse, which starts a load only when none is running, then waits on a
 * shared BehaviorSubject for the first real response and maps it to the one field it needs. That
 * subject and the disposable of the running load are the state all accessors share, and the
 * placeholder pushed before each load keeps subscribers from taking the previous result. Load
 * failures travel as a Response value, so accessors turn them into an empty Response rather than
 * an error.
 */
package jp.co.weltalin.android.yjtop.application.crossuse

import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.model.AssistPromotion
import jp.co.weltalin.android.yjtop.domain.model.CampaignList
import jp.co.weltalin.android.yjtop.domain.model.CrossUseOffer
import jp.co.weltalin.android.yjtop.domain.model.HomeBottomTabPromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.PersonalTopLink1st
import jp.co.weltalin.android.yjtop.domain.model.PpaModalBucketInfo
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.NotificationNewInfo
import jp.co.weltalin.android.yjtop.domain.model.StbCoupon
import jp.co.weltalin.android.yjtop.domain.model.StbXreco
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.W2APromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.coupon.CommerceCoupon
import jp.co.weltalin.android.yjtop.domain.model.coupon.OfferPickup
import jp.co.weltalin.android.yjtop.domain.model.tool.LifetoolXUse
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.Scheduler
import jp.co.weltalin.android.yjtop.AppSchedulers
import io.reactivex.Single

/**
 * Collaborators default to the ones in DomainRegistry, and behaviorSubject and disposable can be
 * passed in. disposable starts already disposed, so the first accessor call starts a load. bcookie
 * may be null and is sent only on the logged-out request; hasLineApp goes with both requests.
 */
class CrossUseService(
    private val apiRepository: ApiRepository = DomainRegistry.getInstance().apiRepository,
    private val loginService: LoginService = DomainRegistry.getInstance().loginService,
    private val screenSizeService: ScreenSizeService = DomainRegistry.getInstance().screenSizeService,
    private val cache: DiskCache = DomainRegistry.getInstance().diskCache,
    private val behaviorSubject: BehaviorSubject<Response<CrossUseOffer>> = BehaviorSubject.create(),
    private var disposable: Disposable = Disposables.disposed(),
    private val bcookie: String?,
    private val hasLineApp: Boolean
) : CrossUseListener {

    /**
     * Each CrossUseListener override delegates to the scheduler-taking accessor below with
     * AppSchedulers.io(), which is used for subscribing and observing only if that call starts a
     * new load.
     */
    override fun getCommerceCoupons() = commerceCouponList(AppSchedulers.io())

    override fun getOfferPickupCoupons() = offerPickupCouponList(AppSchedulers.io())

    override fun getHomeNoticeItems() = homeNoticeList(AppSchedulers.io())

    override fun getLifetoolXUses() = lifetoolXUse(AppSchedulers.io())

    override fun getBottomTabPromoBalloon() = homeBottomTabPromoBalloon(AppSchedulers.io())

    override fun getLifetoolCustomizeBalloon() = lifetoolCustomizeBalloon(AppSchedulers.io())

    override fun getToolBalloonInfo() = toolBalloonInfo(AppSchedulers.io())

    override fun getPpaModalBucketInfo() = ppaModalBucketInfo(AppSchedulers.io())

    override fun getPersonalTopLink1st() = personalTopLink1st(AppSchedulers.io())

    /**
     * campaigns() is served by campaignList.
     */
    override fun campaigns() = campaignList(AppSchedulers.io())

    /**
     * The stb overrides map to the stb1 accessors and the secondStb overrides to the stb2
     * accessors.
     */
    override fun stbXreco() = stb1Xreco(AppSchedulers.io())

    override fun stbCoupon() = stb1Coupon(AppSchedulers.io())

    override fun secondStbXreco() = stb2Xreco(AppSchedulers.io())

    override fun secondStbCoupon() = stb2Coupon(AppSchedulers.io())

    // Only one refresh runs at a time; the running one disposes itself when it finishes.
    @Synchronized
    private fun refreshCrossUse(ioScheduler: Scheduler) {
        // A load still running is joined rather than restarted: the caller just waits on the
        // subject for that load's result, and the scheduler it passed is not used.
        if (!disposable.isDisposed()) return
        // Replaces the last result with the placeholder before starting. BehaviorSubject replays
        // its latest value, so without this a new subscriber would take the offer from the
        // previous load instead of waiting for this one.
        behaviorSubject.onNext(emptyOffer)
        // Errors from cache or network become Response(throwable), so the subject receives a value
        // and waiting subscribers are released instead of hanging; the error consumer only guards
        // the subscription. Because the subject replays, a result pushed before an accessor
        // subscribes is still received.
        disposable = getCachedOffer()
            .onErrorReturn { throwable -> Response(throwable) }
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(
                { behaviorSubject.onNext(it) },
                { /* ignore */ }
            )
    }

    private fun buildCacheKey(): String {
        // Logged-in users get the getYid2() value appended after an underscore, so each account
        // has its own cache entry; logged-out users share the key without a suffix.
        val email = if (loginService.isLoggedIn) "_" + loginService.getYid2() else ""
        return CachePolicy.CROSS_USE.key(email)
    }

    private fun getCachedOffer(): Single<Response<CrossUseOffer>> {
        // CacheFallback is given a deferred network fetch, so that request chain is built only
        // when it subscribes to it. The timestamp is taken when the value is emitted, so a cached
        // offer carries the read time, not the time it was stored.
        return cache.get<CrossUseOffer>(buildCacheKey())
            .compose(CacheFallback(Single.defer { fetchAndCache() }))
            .map { Response(it, System.currentTimeMillis()) }
    }

    private fun fetchAndCache(): Single<CrossUseOffer> {
        // The network offer passes through CacheTransformer with the same cache, a key built again
        // at this point, and the ttl and timeUnit of CROSS_USE.
        val policy = CachePolicy.CROSS_USE
        return crossUseFromNetwork()
            .compose(CacheTransformer(cache, buildCacheKey(), policy.ttl, policy.timeUnit))
    }

    private fun crossUseFromNetwork(): Single<CrossUseOffer> {
        // Login state is read again here through getLoginStatusSingle, separately from the
        // isLoggedIn check used for the cache key.
        return loginService.getLoginStatusSingle()
            .flatMap { isLogin ->
                if (isLogin) {
                    // The logged-in request sends no bcookie.
                    apiRepository.getLoginCrossUseOffer(resolveScreenKey(), hasLineApp)
                } else {
                    // The logged-out request sends bcookie even when it is null.
                    apiRepository.getCrossUseOffer(bcookie, resolveScreenKey(), hasLineApp)
                }
            }
    }

    private fun resolveScreenKey(): String {
        // Resolved on each network request, so a change in isLargeScreen() applies from the next
        // fetch; the cache key does not include this value.
        return if (screenSizeService.isLargeScreen()) {
            DisplayType.forLargeScreen()
        } else {
            DisplayType.forDefaultScreen()
        }
    }

    /**
     * Single.defer runs the refresh at subscription time, not when the Single is built, so
     * subscribing while no load runs starts a new one. The filter skips the placeholder and any
     * response whose isEmpty() is true, and firstOrError takes the first one left; the subject
     * never completes, so this waits until a load delivers. Example: if a second call arrives
     * while the first call's load is running, both receive that same offer.
     */
    fun lifetoolXUse(ioScheduler: Scheduler): Single<Response<List<LifetoolXUse>>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    // A response with an error or without a body becomes Response.empty();
                    // otherwise the field is wrapped with the load's timestamp.
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.lifetoolXUseList, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same join-or-refresh flow as lifetoolXUse, returning offerPickupCouponList.
     */
    fun offerPickupCouponList(ioScheduler: Scheduler): Single<Response<List<OfferPickup>>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.offerPickupCouponList, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same flow, returning personalTopLink1st.
     */
    fun personalTopLink1st(ioScheduler: Scheduler): Single<Response<PersonalTopLink1st>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.personalTopLink1st, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same flow, returning ppaModalBucketInfo.
     */
    fun ppaModalBucketInfo(ioScheduler: Scheduler): Single<Response<PpaModalBucketInfo>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.ppaModalBucketInfo, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same flow, returning the first stb coupon field, stb1Coupon.
     */
    fun stb1Coupon(ioScheduler: Scheduler): Single<Response<StbCoupon>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.stb1Coupon, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same flow, returning stb1Xreco.
     */
    fun stb1Xreco(ioScheduler: Scheduler): Single<Response<StbXreco>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.stb1Xreco, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same flow, returning stb2Coupon, the one read by secondStbCoupon().
     */
    fun stb2Coupon(ioScheduler: Scheduler): Single<Response<StbCoupon>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.stb2Coupon, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same flow, returning stb2Xreco, the one read by secondStbXreco().
     */
    fun stb2Xreco(ioScheduler: Scheduler): Single<Response<StbXreco>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.stb2Xreco, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same flow, returning toolBalloonInfo.
     */
    fun toolBalloonInfo(ioScheduler: Scheduler): Single<Response<ToolBalloonInfo>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.toolBalloonInfo, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same flow, returning w2aPromoBalloon; no override above calls it, so the caller chooses the
     * scheduler.
     */
    fun w2aPromoBalloon(ioScheduler: Scheduler): Single<Response<W2APromoBalloon>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.w2aPromoBalloon, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same flow, returning assistPromotion, likewise with a caller-chosen scheduler.
     */
    fun assistPromotion(ioScheduler: Scheduler): Single<Response<AssistPromotion>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.assistPromotion, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same flow, returning campaignList.
     */
    fun campaignList(ioScheduler: Scheduler): Single<Response<CampaignList>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.campaignList, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same flow, returning commerceCouponList.
     */
    fun commerceCouponList(ioScheduler: Scheduler): Single<Response<List<CommerceCoupon>>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.commerceCouponList, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Cancels only the running load. The subject keeps the placeholder, so subscribers already
     * waiting get nothing until a later accessor call finds the disposable disposed, starts a new
     * load and releases them with its result.
     */
    fun dispose() {
        disposable.dispose()
    }

    /**
     * Same flow, returning homeBottomTabPromoBalloon.
     */
    fun homeBottomTabPromoBalloon(ioScheduler: Scheduler): Single<Response<HomeBottomTabPromoBalloon>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.homeBottomTabPromoBalloon, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /** The news offered on top of the notification list. */
    fun getNotificationNewInfo(ioScheduler: Scheduler): Single<Response<NotificationNewInfo>> {
        // Same flow, with a caller-chosen scheduler, returning notificationNewInfo.
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.notificationNewInfo, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same flow, returning the homeNoticeList items.
     */
    fun homeNoticeList(ioScheduler: Scheduler): Single<Response<List<HomeNotice.Item>>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.homeNoticeList, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    /**
     * Same flow, returning lifetoolCustomizeBalloon.
     */
    fun lifetoolCustomizeBalloon(ioScheduler: Scheduler): Single<Response<LifetoolCustomizeBalloon>> {
        return Single.defer {
            refreshCrossUse(ioScheduler)
            behaviorSubject
                .filter { !it.isEmpty() && it !== emptyOffer }
                .firstOrError()
                .map {
                    return@map if (it.body() != null && it.error() == null) {
                        Response(it.body()?.lifetoolCustomizeBalloon, it.getTimeStamp())
                    } else {
                        Response.empty()
                    }
                }
        }
    }

    companion object {

        /**
         * One shared instance, compared by identity in every accessor filter, so only this exact
         * object marks a load in progress; other empty responses are caught by isEmpty().
         */
        private val emptyOffer = Response.empty<CrossUseOffer>()
    }
}
