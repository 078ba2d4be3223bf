package jp.co.weltalin.android.yjtop.application.cache

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * Stores each value the upstream emits in [cache] under [key] for [ttl] [timeUnit]s, then passes it on.
 * A failed write is not an error of the fetch: the value is passed on all the same.
 */
class CacheTransformer<T : Serializable>(
    private val cache: DiskCache2,
    private val key: String,
    private val ttl: Long,
    private val timeUnit: TimeUnit
) : SingleTransformer<T, T> {

    constructor(cache: DiskCache2, key: String, policy: CachePolicy) : this(cache, key, policy.ttl, policy.timeUnit)

    override fun apply(upstream: Single<T>): SingleSource<T> =
        upstream.flatMap { value ->
            cache.put(key, value, ttl, timeUnit).map { value }.onErrorReturnItem(value)
        }
}

/**
 * Hands out the cached value while its entry is fresh; an empty, expired or unreadable entry is
 * replaced by [fallback] (usually the fetch, composed with a [CacheTransformer]).
 */
class CacheFallback<T>(private val fallback: Single<T>) : SingleTransformer<DiskCache2.CacheEntry<T>, T> {

    override fun apply(upstream: Single<DiskCache2.CacheEntry<T>>): SingleSource<T> =
        upstream.onErrorReturnItem(DiskCache2.CacheEntry.empty()).flatMap { entry ->
            val value = entry.value
            if (entry.isEmpty || entry.isExpired || value == null) fallback else Single.just(value)
        }
}
