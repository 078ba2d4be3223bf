/*
 * Keeps Ktor HTTP cache responses in an in-memory map, so each login key has its own entries for
 * the same URL. A coroutine Mutex guards every map access, and each key is built before the lock
 * is taken.
 */
package jp.co.weltalin.shared.data.cachestorage

import io.ktor.client.plugins.cache.storage.CacheStorage
import io.ktor.client.plugins.cache.storage.CachedResponseData
import io.ktor.http.Url
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import login.PlatformLoginRepository

class OnMemoryCacheStorage(
    private val platformLoginRepository: PlatformLoginRepository
) : CacheStorage {

    private val cache = mutableMapOf<String, CachedResponseData>()
    private val mutex = Mutex()

    // The key is prefixed with the value from the login repository.
    private suspend fun createCacheKey(url: Url): String {
        return "${platformLoginRepository.loginKey()}${url}"
    }

    override suspend fun store(url: Url, data: CachedResponseData) {
        val cacheKey = createCacheKey(url)
        mutex.withLock {
            // Overwrites any earlier entry for the same key.
            cache[cacheKey] = data
        }
    }

    override suspend fun findAll(url: Url): Set<CachedResponseData> {
        val cacheKey = createCacheKey(url)
        mutex.withLock {
            // The set holds at most one element, or is empty when nothing is stored.
            return cache[cacheKey]?.let { setOf(it) } ?: emptySet()
        }
    }

    override suspend fun find(url: Url, varyKeys: Map<String, String>): CachedResponseData? {
        val cacheKey = createCacheKey(url)
        mutex.withLock {
            // varyKeys are not used in the lookup.
            return cache[cacheKey]
        }
    }
}
