/*
 * Loads follow stocks for users in the FollowStockBucket.TARGET bucket, combining a disk cache
 * entry keyed per login with API calls, and also sends follow and unfollow requests.
 * getFollowStock reads bucketService before any I/O, then either calls the API first
 * (forceRefresh) or reads the cache first and only fetches when CacheFallback subscribes to the
 * deferred API call. Every successful API result, and every empty stock substituted after a
 * failure, goes through CacheTransformer with the same key from buildCacheKey. The key depends on
 * the login state when it is built, so switching accounts changes which entry is read, written or
 * cleared.
 */
package jp.co.weltalin.android.yjtop.application.stream

import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.bucket.FollowStockBucket
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.model.FollowStock
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.Completable
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2

class FollowStockService(domainRegistry: DomainRegistry) {

    private val apiRepository: ApiRepository = domainRegistry.apiRepository
    private val diskCache: DiskCache = domainRegistry.diskCache
    private val loginService: LoginService = domainRegistry.loginService

    private val bucketService: BucketService = domainRegistry.bucketService

    // Logged-in users get a cache entry of their own
    private fun buildCacheKey(): String {
        // The suffix is "_" plus the Yid2 when logged in, so each logged-in account gets its own
        // entry; logged-out users all share the entry built from the plain policy key.
        val score = if (isLoggedIn()) "_" + loginService.getYid2() else ""
        return CachePolicy.FOLLOW_STOCK.key(score)
    }

    private fun isLoggedIn(): Boolean {
        return loginService.isLoggedIn
    }

    private fun fetchCachedEntry(): Single<DiskCache2.CacheEntry<FollowStock>> {
        // A failed disk read becomes an empty entry instead of an error, so callers handle it
        // through isEmpty() like a cache miss.
        return diskCache.get<FollowStock>(buildCacheKey()).onErrorReturnItem(DiskCache2.CacheEntry.empty())
    }

    private fun getFollowStockFromApi(bcookie: String?, lvt: Long): Single<FollowStock> {
        // The API call starts only after the login status Single emits, and an error from that
        // status check fails the whole fetch.
        return loginService.getLoginStatusSingle()
                .flatMap { isLogin -> if (isLogin) apiRepository.getFollowStock(bcookie, lvt) else apiRepository.getFollowStock(bcookie, lvt) }
    }

    /**
     * Removes only the entry for the account that is logged in at call time; ignoreElement
     * discards whatever the removal emitted.
     */
    fun clearCache(): Completable =
            diskCache.remove(buildCacheKey()).ignoreElement()

    fun getFollowStock(bcookie: String?, lvt: Long, forceRefresh: Boolean): Single<Response<FollowStock>> {
        // Only users in the target bucket get follow stocks
        // Outside the target bucket, neither cache nor API is touched.
        if (!bucketService.isActive(FollowStockBucket.TARGET)) {
            return Single.just(Response(FollowStock.createEmpty()))
        }
        if (forceRefresh) {
            // Forced path: API first, and any error from the API or the cache write is handled
            // below by reading the cache.
            return getFollowStockFromApi(bcookie, lvt)
                    .compose(CacheTransformer(diskCache, buildCacheKey(), CachePolicy.FOLLOW_STOCK)).map { Response(it) }
                    .onErrorResumeNext { e ->
                        fetchCachedEntry().flatMap { entry ->
                            if (entry.isEmpty() || entry.isExpired()) {
                                // With no usable cached value, an empty stock is written through
                                // CacheTransformer and returned, so the caller never sees the
                                // error.
                                Single.just(FollowStock.createEmpty())
                                        .compose(CacheTransformer(diskCache, buildCacheKey(), CachePolicy.FOLLOW_STOCK)).map { Response(it) }
                            } else {
                                // A still-valid cached value is returned with its own
                                // expirationTime rather than a freshly computed one.
                                Single.just(Response(entry.value, entry.expirationTime))
                            }
                        }
                    }
        } else {
            // Single.defer keeps the API call from running unless CacheFallback subscribes to it,
            // and API errors become an empty stock that is still cached.
            return fetchCachedEntry().compose(CacheFallback(Single.defer {
                getFollowStockFromApi(bcookie, lvt)
                        .onErrorReturnItem(FollowStock.createEmpty())
                        .compose(CacheTransformer(diskCache, buildCacheKey(), CachePolicy.FOLLOW_STOCK))
            })).map { Response(it) }
        }
    }

    fun followEntity(entityId: String): Completable {
        // Sends the request directly, without touching the follow stock cache.
        return apiRepository.putFollowStockFollowStatus2(entityId)
    }

    fun unfollowEntity(entityId: String): Completable {
        return apiRepository.deleteFollowStockFollowStatus2(entityId)
    }

}
