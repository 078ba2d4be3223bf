/*
 * Loads home notices from a disk cache or the API and hands them to callers through a shared
 * subject that holds the latest result. getHomeNotice triggers refreshNotices, which starts at
 * most one background load at a time. That load reads the cache first, falls back to a
 * login-dependent API request, and publishes either the notice or its error into the subject.
 * filterNotices, isWithinDisplayPeriod and storeItems use end times and hidden keys kept in
 * preferences to decide which items to show. getHomeNoticeBFFStream is a separate one-shot
 * coroutine request keyed by a bucket.
 */
package jp.co.weltalin.android.yjtop.application.homenotice

import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.bucket.WindForecastHomeNoticeBucket
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.LocationRepository
import jp.co.weltalin.shared.data.homenotice.HomeNoticeRepository
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.asObservable
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomeNoticePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LocationPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PersonalPushRepository
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.network.api.request.RequestParams
import java.util.Date

/**
 * Most dependencies default to domainRegistry, but scheduler and homeNoticeRepository must always
 * be passed. The default subject is a serialized BehaviorSubject, so emissions from the scheduler
 * thread and the caller's thread are serialized and the latest value is replayed to late
 * subscribers.
 */
class HomeNoticeService(
    domainRegistry: DomainRegistry,
    homeNoticePreferenceRepository: HomeNoticePreferenceRepository = domainRegistry.preferenceRepositories.homeNotice(),
    apiRepository: ApiRepository = domainRegistry.apiRepository,
    locationRepository: LocationRepository = domainRegistry.locationRepository,
    loginService: LoginService = domainRegistry.loginService,
    locationPreferenceRepository: LocationPreference = domainRegistry.preferenceRepositories.location(),
    pushPreference: PersonalPushRepository = domainRegistry.preferenceRepositories.personalPush(),
    cache: DiskCache2 = domainRegistry.diskCache,
    scheduler: Scheduler,
    subject: Subject<Response<HomeNotice>> = BehaviorSubject.create<Response<HomeNotice>>().toSerialized(),
    // Starts out disposed so that the first request triggers a load
    disposable: Disposable = Disposables.disposed(),
    homeNoticeRepository: HomeNoticeRepository,
    bucketService: BucketService = domainRegistry.bucketService
) {

    private val homeNoticePreferenceRepository: HomeNoticePreferenceRepository
    private val apiRepository: ApiRepository
    private val locationRepository: LocationRepository
    private val loginService: LoginService
    private val locationPreferenceRepository: LocationPreference
    private val pushPreference: PersonalPushRepository
    private val cache: DiskCache2
    private val scheduler: Scheduler
    private val subject: Subject<Response<HomeNotice>>
    /**
     * Reassigned on every load; whether it is disposed is what lets refreshNotices start a new
     * load.
     */
    private var disposable: Disposable
    private val homeNoticeRepository: HomeNoticeRepository
    private val bucketService: BucketService

    init {
        this.homeNoticePreferenceRepository = homeNoticePreferenceRepository
        this.apiRepository = apiRepository
        this.locationRepository = locationRepository
        this.loginService = loginService
        this.locationPreferenceRepository = locationPreferenceRepository
        this.pushPreference = pushPreference
        this.cache = cache
        this.scheduler = scheduler
        this.subject = subject
        this.disposable = disposable
        this.homeNoticeRepository = homeNoticeRepository
        this.bucketService = bucketService
    }

    /**
     * The location response body is cast to a nullable RestrictedLocation, so the API call
     * receives whatever location the response holds, possibly none.
     */
    private fun fetchWithLocation(force: Boolean): Single<HomeNotice> {
        return getLocationOrEmpty(force).flatMap { response ->
            val location = response.body() as RestrictedLocation?
            apiRepository.getHomeNotice(
                buildRequestParams(),
                location
            )
        }
    }

    /**
     * force only matters for logged-in users; logged-out users get the list endpoint with no
     * location.
     */
    private fun fetchForLoginState(force: Boolean): Single<HomeNotice> {
        return loginService.getLoginStatusSingle().flatMap { loggedIn ->
            if (loggedIn) {
                fetchWithLocation(force)
            } else {
                apiRepository.getHomeNoticeList(buildRequestParams())
            }
        }
    }

    private fun fetchCachedNotice(force: Boolean): Single<HomeNotice> {
        // Deferred so the login check and request are built only if the cache step subscribes to
        // this task.
        val task: Single<HomeNotice> = Single.defer {
            fetchForLoginState(force)
                .compose(CacheTransformer(cache, cacheKey, CachePolicy.HOME_NOTICE))
        }
        return cache.get<HomeNotice>(cacheKey).compose(CacheFallback(task))
    }

    /**
     * Scopes cached notices by user and region, e.g. guid "abc" with region code "13" gives the
     * key for "_abc13", and a logged-out user gets "13".
     */
    private val cacheKey: String
        get() {
            val locationCode = locationPreferenceRepository.getMainRegion().code

            val loginId = if (loginService.isLoggedIn) {
                val guid = loginService.getYid2()
                if (guid.isNotEmpty()) "_$guid" else ""
            } else {
                ""
            }

            return CachePolicy.HOME_NOTICE.key("$loginId$locationCode")
        }

    /**
     * Each flag is added only when its condition holds, and an empty region code sends no area
     * code.
     */
    private fun buildRequestParams(): RequestParams {
        val params = RequestParams()
        val code = locationPreferenceRepository.getMainRegion().code
        if (code.isNotEmpty()) {
            params.setAreaCode(code)
        }
        if (pushPreference.isPushEnabled()) {
            params.setPushEnabled()
        }
        if (pushPreference.isPersonalizedPushEnabled()) {
            params.setPersonalizedPushEnabled()
        }
        return params
    }

    private fun getStoredEndTime(puid: String): Long =
        homeNoticePreferenceRepository.getEndTime(puid)

    /**
     * Any error from the location lookup becomes an empty response, so the notice request still
     * goes ahead without a location.
     */
    private fun getLocationResponse(): Single<Response<RestrictedLocation>> =
        locationRepository.observeLastLocation()
            .toSingle()
            .map { location -> Response(location) }
            .onErrorReturnItem(Response.empty())

    private fun getLocationOrEmpty(shouldGetAvailable: Boolean): Single<Response<RestrictedLocation>> =
        if (shouldGetAvailable) {
            getLocationResponse()
        } else {
            Single.just(Response.empty())
        }

    /**
     * Returns up to 10 final items (neither assist nor edit), then up to 10 assist items, then
     * every edit item, each group keeping input order. For example, 12 final, 3 assist and 2 edit
     * items give 10 + 3 + 2 = 15. An item flagged both assist and edit appears in both of the
     * later groups.
     */
    fun filterNotices(homeNoticeItems: List<HomeNotice.Item>, isOnlyHighPriority: Boolean): List<HomeNotice.Item> {
        val isAssist = HomeNotice.Item::isAssist
        val isEdit = HomeNotice.Item::isEdit
        val isFinal = { item: HomeNotice.Item -> !isAssist(item) && !isEdit(item) }
        val displayable = homeNoticeItems
            .filter { !isHiddenInTap(it) }
            .filter { isWithinDisplayPeriod(Date(), it) }
            .filter { if (isOnlyHighPriority) it.isHighPriority else true }
        return displayable
            .filter(isFinal)
            .take(10)
            .plus(
                displayable
                    .filter(isAssist)
                    .take(10)
            )
            .plus(
                displayable
                    .filter(isEdit)
            )
    }

    /**
     * Hidden only when the item opts in with hideInTap and its puid was saved through saveKey.
     */
    private fun isHiddenInTap(homeNotice: HomeNotice.Item) =
        homeNotice.hideInTap && isHiddenByPuid(homeNotice.puid)

    private fun isHiddenByPuid(puid: String) =
        homeNoticePreferenceRepository.isHidden(puid)

    /**
     * Deferred so the refresh starts on subscription rather than when this method is called.
     */
    fun getHomeNotice(isLocationAvailable: Boolean): Single<HomeNotice> {
        return Single.defer { loadNotice(isLocationAvailable) }
    }

    /**
     * Waits for the first real result in the subject. If no load is running, the replayed earlier
     * result is returned at once; otherwise the result of the running load is awaited. An error
     * stored in a Response is turned back into Single.error.
     */
    private fun loadNotice(needUseLocation: Boolean): Single<HomeNotice> {
        refreshNotices(needUseLocation)

        return subject
            .filter { !it.isEmpty() && it !== emptyResponse }
            .firstOrError()
            .flatMap { response ->
                if (response.error() == null) {
                    Single.just(response.body())
                } else {
                    Single.error(response.error())
                }
            }
    }

    /**
     * Times are compared in seconds. For example, with startTime 100, endTime 200 and a date of
     * 150000 ms, sec is 150, so the item is shown. For storeData items a stored end time replaces
     * the item's own end time, and a stored value of 0 means none is stored.
     */
    fun isWithinDisplayPeriod(date: Date, homeNoticeItem: HomeNotice.Item): Boolean {
        val sec = date.time / 1000
        if (sec < homeNoticeItem.startTime) {
            return false
        }

        val checkEndTime = if (!homeNoticeItem.storeData) {
            homeNoticeItem.endTime
        } else {
            getStoredEndTime(homeNoticeItem.puid).let {
                if (it != 0L) it else null
            } ?: homeNoticeItem.endTime
        }

        return sec <= checkEndTime
    }

    /**
     * Cancels a running load; because the field is left disposed, the next getHomeNotice starts a
     * fresh load.
     */
    fun dispose() {
        disposable.dispose()
    }

    private fun refreshNotices(needUseLocation: Boolean) {
        // Prevents a second concurrent load while one is still running.
        if (!disposable.isDisposed) {
            return
        }

        // Replaces the last value so that waiting subscribers skip it until the reload finishes
        subject.onNext(emptyResponse)

        // Errors are wrapped into a Response so the subject never terminates. doFinally disposes
        // the field so a later refresh can run again.
        disposable = fetchCachedNotice(needUseLocation)
            .flatMap { notice ->
                Single.just(Response(notice))
            }
            .onErrorResumeNext { Single.just(Response<HomeNotice>(it)) }
            .subscribeOn(scheduler)
            .observeOn(scheduler)
            .doFinally { disposable.dispose() }
            .subscribe({
                subject.onNext(it)
            }, {})
    }

    private fun storeEndTime(puid: String, endTime: Long) {
        homeNoticePreferenceRepository.saveEndTime(puid, endTime, 90)
    }

    fun saveKey(key: String) {
        homeNoticePreferenceRepository.saveHidden(key, 90)
    }

    /**
     * Records an item's end time only when none is stored yet (value <= 0), so later responses
     * cannot extend or shorten it.
     */
    fun storeItems(homeNoticeItems: List<HomeNotice.Item>) {
        homeNoticeItems.forEach { homeNoticeItem ->
            if (homeNoticeItem.storeData &&
                (getStoredEndTime(homeNoticeItem.puid) <= 0)) {
                storeEndTime(homeNoticeItem.puid, homeNoticeItem.endTime)
            }
        }
    }

    companion object {
        /**
         * One shared instance, compared by identity in loadNotice.
         */
        private val emptyResponse: Response<HomeNotice> = Response.empty()
    }

    fun getHomeNoticeBFFStream(jis: String): Single<List<HomeNotice.Item>> =
        flow {
            // Takes the first active bucket in the enum's declared order; if none is active, the
            // bucket id is an empty string.
            val bucket = WindForecastHomeNoticeBucket.values().firstOrNull { bucketService.isActive(it) }
            val response = homeNoticeRepository.getHomeNotice(
                localjis = jis,
                bucketId = bucket?.bucketId.orEmpty()
            )
            // The flow emits exactly once, so singleOrError yields this list, and a thrown
            // repository exception surfaces as the Single's error.
            emit(response.assistInfo.map { HomeNotice.Item.convertToHomeNoticeItem(it) })
        }.asObservable()
            .singleOrError()
}
