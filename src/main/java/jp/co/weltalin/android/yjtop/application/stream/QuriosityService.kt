package jp.co.weltalin.android.yjtop.application.stream

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.model.Quriosity
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.network.api.request.QuriosityRequestBuilder

/**
 * The recommendation stream (articles and digests) of a tab, page by page, from the API
 * (`v1/quriosity`); each page is kept in the cache for [CachePolicy.QURIOSITY] under its request's
 * key and the user, so a page asked for again in that time comes from the cache unless refreshed.
 */
class QuriosityService(private val domainRegistry: DomainRegistry = DomainRegistry.getInstance()) {

    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    private fun loginId(): String = domainRegistry.loginService.let { if (it.isLoggedIn) it.getYid2() else "" }

    private fun cache(): DiskCache2 = domainRegistry.diskCache

    /** The page of [params]: cached while fresh, else (or on [forceRefresh]) from the API and cached. */
    fun getQuriosity(bcookie: String?, params: QuriosityRequestBuilder, forceRefresh: Boolean): Single<Response<Quriosity>> {
        if (!enabled) return Single.just(Response.empty())
        val key = cacheKey(params, loginId())
        val fetch = Single.defer { domainRegistry.apiRepository.getQuriosityByCookie(bcookie, params.build()) }
            .compose(CacheTransformer(cache(), key, CachePolicy.QURIOSITY))
        val page = if (forceRefresh) fetch else cache().get<Quriosity>(key).compose(CacheFallback(fetch))
        return page.map { Response(it, it.requestTime) }
    }

    /** Whether the cached page under [cacheKey] is missing or has expired. */
    fun isCacheExpired(cacheKey: String): Single<Boolean> =
        cache().get<Quriosity>(cacheKey).map { it.isEmpty || it.isExpired }

    companion object {
        /** The cache key of a page: its request (without the time of the stream's first request) and the user. */
        @JvmStatic
        fun cacheKey(params: QuriosityRequestBuilder, loginId: String): String =
            CachePolicy.QURIOSITY.key(params.build().copy(firstRequestTime = 0).toMap().toSortedMap().toString() + loginId)
    }
}
