/*
 * Loads Discovery data for an area: the disk cache is read first, and the API is used when the
 * cache cannot supply it, with API results written back to the cache. getDiscoveryStream starts or
 * joins a background refresh, then waits on a shared BehaviorSubject for the next real response.
 * refreshDiscovery is synchronized, and refreshSubscription and refreshJis track the single
 * refresh that may run.
 */
package jp.co.weltalin.android.yjtop.application.lifetool

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.Scheduler
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import io.reactivex.functions.Consumer

class DiscoveryService(
        domainRegistry: DomainRegistry,
        disposable: Disposable = Disposables.disposed()
) {

    private val apiRepository = domainRegistry.apiRepository
    private val diskCache = domainRegistry.diskCache
    private val screenSizeService = domainRegistry.screenSizeService

    /**
     * One subject serves every localJis, so a stream still waiting when another area's refresh
     * starts may receive that area's result.
     */
    private val responseSubject = BehaviorSubject.create<Response<Discovery>>().toSerialized()

    /**
     * The default is already disposed, so the first refreshDiscovery call always starts a refresh.
     */
    private var refreshSubscription: Disposable = disposable

    private var refreshJis: String? = null

    fun dispose() {
        refreshSubscription.dispose()
    }

    fun getDiscovery(localJis: String): Single<Discovery> {
        // Single.defer makes sure the API request is built only when the fallback is subscribed.
        return diskCache.get<Discovery>(cacheKeyFor(localJis))
                .compose(CacheFallback(Single.defer { fetchDiscovery(localJis) }))
    }

    fun getDiscoveryStream(localJis: String, ioScheduler: Scheduler): Single<Discovery> {
        return Single.defer {
            refreshDiscovery(localJis, ioScheduler)
            // The refresh starts before the subscribe, and the subject replays its latest value.
            // That value is the placeholder for a new refresh, so the stream waits for the fetched
            // result instead of taking an older one.
            responseSubject
                    // skips the placeholder pushed when a refresh starts
                    .filter { !it.isEmpty && it !== emptyResponse }
                    .firstOrError()
                    .flatMap { response -> if (response.error() == null) Single.just(response.body()) else Single.error(response.error()) }
        }
    }

    private fun fetchDiscovery(localJis: String): Single<Discovery> {
        return apiRepository.getDiscovery(localJis, screenSizeService.isTablet)
                .compose(CacheTransformer(
                        diskCache,
                        cacheKeyFor(localJis),
                        CachePolicy.DISCOVERY))
    }

    @Synchronized
    private fun refreshDiscovery(localJis: String, ioScheduler: Scheduler) {
        // If the running refresh is for the same localJis, the caller just waits for its result.
        // If it is for another area, it is cancelled first.
        if (!refreshSubscription.isDisposed) {
            // a refresh for this area is still running
            if (localJis == refreshJis) {
                return
            }
            refreshSubscription.dispose()
        }
        refreshJis = localJis
        responseSubject.onNext(emptyResponse)
        // Errors become Response values, so the subject never terminates and getDiscoveryStream
        // can turn them back into errors. doFinally marks the refresh as finished for the next
        // call's isDisposed check.
        refreshSubscription = getDiscovery(localJis)
                .flatMap { Single.just(Response(it)) }
                .onErrorResumeNext { Single.just(Response<Discovery>(it)) }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .doFinally { refreshSubscription.dispose() }
                .subscribe(Consumer { responseSubject.onNext(it) }, Consumer {})
    }

    private companion object CacheKeyFactory {
        private val emptyResponse: Response<Discovery> = Response.empty()

        fun cacheKeyFor(localJis: String): String {
            return CachePolicy.DISCOVERY.key(localJis)
        }
    }
}
