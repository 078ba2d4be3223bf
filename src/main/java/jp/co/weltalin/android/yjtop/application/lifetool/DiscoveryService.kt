package jp.co.weltalin.android.yjtop.application.lifetool

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.a_2
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import se.s_2
import se.t_2
import transformer.TopicsDetailCacheTransformer
import transformer.TopicsDetailFetchTransformer
import ve.e_2

/**
 * Defaults to an already disposed Disposable, so the first refresh is not blocked by the guard.
 */
class DiscoveryService(
        domainRegistry: DomainRegistry,
        disposable: Disposable = Disposables.disposed()
) {

    private val apiRepository = domainRegistry.apiRepository
    private val diskCache = domainRegistry.diskCache
    private val screenSizeService = domainRegistry.screenSizeService

    /**
     * One subject serves every localJis, and the guard ignores localJis, so a stream may receive
     * another area's result.
     */
    private val responseSubject = a_2.I<Response<Discovery>>().G()

    private var refreshSubscription: Disposable = disposable

    fun dispose() {
        refreshSubscription.dispose()
    }

    fun getDiscovery(localJis: String): t_2<Discovery> {
        return diskCache.get(cacheKeyFor(localJis))
                .c(TopicsDetailFetchTransformer(t_2.i { fetchDiscovery(localJis) }))
    }

    fun getDiscoveryStream(localJis: String, ioScheduler: s_2): t_2<Discovery> {
        return t_2.i {
            refreshDiscovery(localJis, ioScheduler)
            responseSubject
                    // skips the placeholder pushed when a refresh starts
                    .i { !it.isEmpty && it !== emptyResponse }
                    .j()
                    .r { response -> if (response.error() == null) t_2.w(response.body()) else t_2.o(response.error()) }
        }
    }

    private fun fetchDiscovery(localJis: String): t_2<Discovery> {
        return apiRepository.getDiscovery(localJis, screenSizeService.getScreenSize())
                .c(TopicsDetailCacheTransformer(
                        diskCache,
                        cacheKeyFor(localJis),
                        CachePolicy.DISCOVERY))
    }

    /**
     * Synchronized so two concurrent callers cannot both see a disposed subscription and start two
     * refreshes.
     */
    @Synchronized
    private fun refreshDiscovery(localJis: String, ioScheduler: s_2) {
        // a refresh is still running
        if (!refreshSubscription.isDisposed) {
            return
        }
        // The stream filter skips this by identity, so it must stay the shared emptyResponse
        // instance.
        responseSubject.onNext(emptyResponse)
        refreshSubscription = getDiscovery(localJis)
                .r { t_2.w(Response(it)) }
                .z { t_2.w(Response(it)) }
                .G(ioScheduler)
                .y(ioScheduler)
                .j { refreshSubscription.dispose() }
                .E(e_2 { responseSubject.onNext(it) }, e_2 {})
    }

    private companion object CacheKeyFactory {
        private val emptyResponse: Response<Discovery> = Response.empty()

        /**
         * The screen size sent with the fetch is not part of the key.
         */
        fun cacheKeyFor(localJis: String): String {
            return CachePolicy.DISCOVERY.key(localJis)
        }
    }
}
