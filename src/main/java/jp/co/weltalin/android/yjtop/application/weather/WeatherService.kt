/*
 * Supplies weather for a jis code. A weather stored in debug preferences is returned first.
 * Otherwise one disk-cache entry under the WEATHER key is reused while it is fresh and matches the
 * requested jis, and any other case fetches from the API through CacheTransformer.
 */
package jp.co.weltalin.android.yjtop.application.weather

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2.CacheEntry
import jp.co.weltalin.android.yjtop.domain.model.Weather
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DebugPreference
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService

class WeatherService(
        domainRegistry: DomainRegistry
) {
    private val apiRepository: ApiRepository = domainRegistry.apiRepository
    private val diskCache: DiskCache = domainRegistry.diskCache
    private val screenSizeService: ScreenSizeService = domainRegistry.screenSizeService
    private val debugPreference: DebugPreference = domainRegistry.preferenceRepositories.debug()

    // A debug weather wins; otherwise a cached entry is used only while it is fresh and for the same jis.
    fun getWeather(jis: String?): Single<Weather> = cachedWeather()?.let { Single.just(it) }
            ?: diskCache.get<Weather>(cacheKey())
                    .onErrorReturnItem(CacheEntry.empty())
                    .flatMap { cacheEntry ->
                        if (cacheEntry.isExpired || cacheEntry.isEmpty || cacheEntry.value?.cacheJis() != jis)
                            // A failed cache read was turned into an empty entry above, so it also
                            // lands here. With a cached registered jis "13101", asking for "13101"
                            // reuses the entry, while asking for null fetches.
                            fetchWeather(jis)
                        else
                            Single.just(cacheEntry.value)
                    }

    fun clearCache() {
        // A removal error becomes false, so subscribe() without an error handler never sees it.
        diskCache.remove(cacheKey()).onErrorReturnItem(false).subscribe().dispose()
    }

    /**
     * An unregistered weather reports null, so its cached entry only matches a request whose jis
     * is also null.
     */
    private fun Weather.cacheJis(): String? {
        return if (isRegistered) jis else null
    }

    /**
     * Every jis is written under the one key from cacheKey(), which is why getWeather must compare
     * jis before reusing an entry.
     */
    private fun fetchWeather(localJis: String?): Single<Weather> =
            apiRepository.getWeather(localJis, screenSizeService.isTablet)
                    .compose(CacheTransformer(diskCache, cacheKey(), CachePolicy.WEATHER))

    private fun cachedWeather(): Weather? = debugPreference.cachedWeather

    private fun cacheKey(): String = CachePolicy.WEATHER.key()
}
