/*
 * Keeps Ktor HTTP cache entries in an in-memory map, keyed per logged-in user so that one user's
 * cached responses are not served to another. Store and both lookups build their key with
 * createCacheKey and touch the map only while holding the shared mutex. Each key holds a single
 * response, so a later store for the same user and URL replaces the earlier entry.
 */
package jp.co.weltalin.shared.network.cachestorage

import jp.co.weltalin.shared.data.login.PlatformLoginRepository
import io.ktor.client.plugins.cache.storage.CacheStorage
import io.ktor.client.plugins.cache.storage.CachedResponseData
import io.ktor.http.Url
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * ログインユーザー毎のメモリ保持用Cache Storageクラス
 * */
class OnMemoryCacheStorage(private val platformLoginRepository: PlatformLoginRepository) :
    CacheStorage {
    private val cache = mutableMapOf<String, CachedResponseData>()
    private val mutex = Mutex()

    override suspend fun store(url: Url, data: CachedResponseData) {
        // ログイン中はURLの先頭にユーザーIDを付加しキャッシュのキーとする
        val cacheKey = createCacheKey(url)
        mutex.withLock {
            cache[cacheKey] = data
        }
    }

    override suspend fun findAll(url: Url): Set<CachedResponseData> {
        val cacheKey = createCacheKey(url)
        mutex.withLock {
            // Returns an empty set when nothing is stored, else a one-element set.
            return cache[cacheKey]?.let { setOf(it) } ?: setOf()
        }
    }

    override suspend fun find(url: Url, varyKeys: Map<String, String>): CachedResponseData? {
        val cacheKey = createCacheKey(url)
        mutex.withLock {
            return cache[cacheKey]
        }
    }

    /**
     * Login state is read here, outside the mutex.
     */
    suspend fun createCacheKey(url: Url): String {
        return if (platformLoginRepository.isLoggedIn()) {
            platformLoginRepository.userId() + url
        } else {
            url.toString()
        }
    }
}
