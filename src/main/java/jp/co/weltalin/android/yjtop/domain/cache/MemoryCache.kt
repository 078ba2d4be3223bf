package jp.co.weltalin.android.yjtop.domain.cache

import io.reactivex.Single
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The cache of [DiskCache2] kept in memory for the life of the process: values are kept as they are
 * (what cannot be written to disk, such as a loaded ad, stays usable).
 */
class MemoryCache : DiskCache2 {

    private val entries = ConcurrentHashMap<String, DiskCache2.CacheEntry<*>>()

    override fun remove(key: String): Single<Boolean> = Single.fromCallable { entries.remove(key) != null }

    override fun <T : Serializable> put(key: String, entry: T, expires: Long, unit: TimeUnit): Single<DiskCache2.CacheEntry<T>> =
        Single.fromCallable { DiskCache2.CacheEntry.create(entry, expires, unit).also { entries[key] = it } }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Serializable> get(key: String): Single<DiskCache2.CacheEntry<T>> =
        Single.fromCallable { (entries[key] ?: DiskCache2.CacheEntry.empty<T>()) as DiskCache2.CacheEntry<T> }
}
