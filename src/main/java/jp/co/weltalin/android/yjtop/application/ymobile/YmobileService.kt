/*
 * Loads the Ymobile status for a device model, reading a disk cache first and otherwise calling
 * the API, and caches API results until the end of the current day. Logged-in users get a status
 * call and signed-out users get an info call, and the cache key reflects this. Concurrent fetches
 * share one in-flight load. refreshYmobile starts a load only when none is active, and every
 * caller waits on the shared subject for the first non-empty Response. Each successful fetch
 * records whether the user is a Ymobile user in preferences.
 */
package jp.co.weltalin.android.yjtop.application.ymobile

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.Ymobile
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar

class YmobileService @JvmOverloads constructor(
        domainRegistry: DomainRegistry,
        private val operatorName: String,
        private val responseSubject: Subject<Response<Ymobile>> = BehaviorSubject.create<Response<Ymobile>>().toSerialized()) {

    private val diskCache = domainRegistry.diskCache
    private val apiRepository = domainRegistry.apiRepository
    private val loginService = domainRegistry.loginService
    private val ymobilePreference = domainRegistry.preferenceRepositories.ymobile()
    private val debugPreference = domainRegistry.preferenceRepositories.debug()

    /**
     * Starts disposed so the first refreshYmobile call begins a load. While it is not disposed, a
     * load is in flight.
     */
    private var disposable: Disposable = Disposables.disposed()

    fun dispose() = disposable.dispose()

    fun fetchYmobile(model: String): Single<Ymobile> {
        return fetchYmobileOn(model, Schedulers.io())
    }

    /**
     * Same as fetchYmobile but with a caller-chosen scheduler for the load. Only successful
     * results update the Ymobile-user preference.
     */
    fun fetchYmobileOn(model: String, ioScheduler: Scheduler): Single<Ymobile> {
        return deferYmobile(model, ioScheduler)
                .doOnSuccess { ymobilePreference.setYmobileUser(it.isYmobileUser) }
    }

    /**
     * The cache key depends on login state at call time. The deferred API load is handed to
     * CacheFallback, so it is built only when subscribed.
     */
    fun getYmobile(model: String): Single<Ymobile> {
        return diskCache.get<Ymobile>(cacheKey(model))
                .compose(CacheFallback(Single.defer { loadCachedYmobile(this, model) }))
    }

    /**
     * Errors are replaced by a non-Ymobile value, so the Completable completes whatever the
     * lookup's outcome.
     */
    fun refreshYmobileFromLogin(model: String): Completable {
        return getYmobile(model)
                .onErrorReturnItem(Ymobile(false))
                .flatMapCompletable { Completable.complete() }
    }

    /**
     * The API result is cached with a lifetime equal to the milliseconds left in today, in
     * CachePolicy.YMOBILE's time unit.
     */
    private fun loadCachedYmobile(service: YmobileService, model: String): Single<Ymobile> {
        return service.fetchYmobileFromApi(model)
                .compose(CacheTransformer(
                        service.diskCache,
                        service.cacheKey(model),
                        getMillisUntilEndOfDay(),
                        CachePolicy.YMOBILE.timeUnit))
    }

    /**
     * Login status is checked per subscription, so the endpoint follows the current state rather
     * than the state at creation.
     */
    private fun fetchYmobileFromApi(model: String): Single<Ymobile> = loginService.getLoginStatusSingle()
            .flatMap { isLogin ->
                if (isLogin) {
                    apiRepository.getYmobileStatus(model, operatorName)
                } else {
                    apiRepository.getYmobileInfo(model, operatorName)
                }
            }

    /**
     * At 23:00:00.000 local time this returns 3,599,999, because the end of day is set to
     * 23:59:59.999 in the default time zone.
     */
    private fun getMillisUntilEndOfDay(): Long {
        val cal = Calendar.getInstance().apply { timeInMillis = currentTimeMillis() }
        val eod = Calendar.getInstance().apply {
            timeInMillis = cal.timeInMillis
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 999)
        }
        return eod.timeInMillis - cal.timeInMillis
    }

    private fun currentTimeMillis() = System.currentTimeMillis()

    /**
     * Logged-in keys add an _auth prefix and the Yid2 value, so signed-out and per-user results
     * are cached separately.
     */
    private fun cacheKey(model: String): String = if (loginService.isLoggedIn) {
        CachePolicy.YMOBILE.key("_auth" + model + operatorName + loginService.getYid2())
    } else {
        CachePolicy.YMOBILE.key(model + operatorName)
    }

    /**
     * Deferring runs the refresh check on each subscription instead of once at assembly.
     */
    private fun deferYmobile(model: String, ioScheduler: Scheduler): Single<Ymobile> {
        return Single.defer { ymobileSource(this, model, ioScheduler) }
    }

    /**
     * The filter skips the reset marker, so callers wait for this load's result. A stored error is
     * re-emitted as a Single error.
     */
    private fun ymobileSource(service: YmobileService, model: String, ioScheduler: Scheduler): SingleSource<out Ymobile> {
        service.refreshYmobile(model, ioScheduler)
        return service.responseSubject
                .filter { response -> response != EMPTY_RESPONSE }
                .firstOrError()
                .flatMap { it.applyBody() }
    }

    /**
     * Synchronized so two callers cannot both see a disposed handle and start parallel loads.
     */
    @Synchronized
    private fun refreshYmobile(model: String, ioScheduler: Scheduler) {
        // すでにリクエストの処理中であればそのまま
        if (!disposable.isDisposed) {
            return
        }
        // Resets the replayed value so an earlier result is not taken as this load's answer.
        responseSubject.onNext(EMPTY_RESPONSE)
        // Success and failure are both wrapped as Response and pushed into the subject. doFinally
        // disposes the handle when the load ends, which lets the next call start a new load.
        disposable = getYmobile(model)
                .flatMap {
                    Single.just(Response(it))
                }
                .onErrorResumeNext { throwable: Throwable ->
                    Single.just(Response<Ymobile>(throwable))
                }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .doFinally { disposable.dispose() }
                .subscribe({
                    responseSubject.onNext(it)
                }, {
                    // エラーは無視する
                })
    }

    companion object {
        private val EMPTY_RESPONSE = Response.empty<Ymobile>()

        /**
         * A Response with no error yields its body. Otherwise it yields its error.
         */
        private fun Response<Ymobile>.applyBody(): Single<Ymobile> =
                if (error() == null) {
                    Single.just<Ymobile>(body())
                } else {
                    Single.error<Ymobile>(error())
                }
    }
}
