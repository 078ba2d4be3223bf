/*
 * Loads the tool list by reading a disk-cached copy first and falling back to the API, with a
 * separate cache entry for signed-in users. loadTools asks the login service for the current
 * status and routes to the auth loader or the plain loader. Each loader wraps its fetch in
 * Single.defer, so the API request is built only if the fallback subscribes. Fetch results pass
 * through CacheTransformer under the same key the loader reads.
 */
package jp.co.weltalin.android.yjtop.application.toollist

import io.reactivex.Flowable
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.model.LifetoolFavoriteResult
import jp.co.weltalin.android.yjtop.domain.model.ToolListContents
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService

class ToolListService(
    domainRegistry: DomainRegistry,
    private val apiErrorLog: ApiErrorLog
) {

    /**
     * The four dependencies are read from the registry once, at construction, and kept for the
     * life of this service.
     */
    private val diskCache: DiskCache2 = domainRegistry.diskCache
    private val apiRepository: ApiRepository = domainRegistry.apiRepository
    private val loginService: LoginService = domainRegistry.loginService
    private val screenSizeService: ScreenSizeService = domainRegistry.screenSizeService

    /**
     * Works like fetchTools, but calls the carrier endpoint and uses the per-user auth key. Both
     * fetches read the tablet flag at call time.
     */
    private fun fetchAuthTools(isYmobileUser: Boolean, isSoftBankUser: Boolean): Single<ToolListContents> {
        return apiRepository.getToolListByCarrier(
            isYmobileUser,
            isSoftBankUser,
            screenSizeService.isTablet()
        ).compose(CacheTransformer(diskCache, authCacheKey(), CachePolicy.TOOL_LIST))
    }

    private fun fetchTools(isYmobileUser: Boolean, isSoftBankUser: Boolean): Single<ToolListContents> {
        return apiRepository.getToolList(
            isYmobileUser,
            isSoftBankUser,
            screenSizeService.isTablet()
        ).compose(CacheTransformer(diskCache, cacheKey(), CachePolicy.TOOL_LIST))
    }

    /**
     * The key is rebuilt on each call from the current getYid2 value, so after a sign-in change,
     * reads and removals target the new user's entry.
     */
    private fun authCacheKey(): String {
        return CachePolicy.TOOL_LIST.key("_auth" + loginService.getYid2())
    }

    private fun cacheKey(): String {
        return CachePolicy.TOOL_LIST.key()
    }

    fun clearCache() {
        // Subscribes without handlers, so both removals run but their results are dropped.
        observeCacheExists().subscribe()
    }

    /**
     * Removes the plain key first, then the auth key. Concat emits one Boolean per removal, and a
     * failed removal becomes false instead of ending the stream.
     */
    fun observeCacheExists(): Flowable<Boolean> {
        return Single.concat(
            diskCache.remove(cacheKey()).onErrorReturnItem(false),
            diskCache.remove(authCacheKey()).onErrorReturnItem(false)
        )
    }

    fun loadAuthCachedTools(isYmobileUser: Boolean, isSoftBankUser: Boolean): Single<ToolListContents> {
        return diskCache.get<ToolListContents>(authCacheKey())
            .compose(CacheFallback(Single.defer { fetchAuthTools(isYmobileUser, isSoftBankUser) }))
    }

    fun loadCachedTools(isYmobileUser: Boolean, isSoftBankUser: Boolean): Single<ToolListContents> {
        return diskCache.get<ToolListContents>(cacheKey())
            .compose(CacheFallback(Single.defer { fetchTools(isYmobileUser, isSoftBankUser) }))
    }

    fun loadTools(isYmobileUser: Boolean, isSoftBankUser: Boolean): Single<ToolListContents> {
        return loginService.getLoginStatusSingle()
            .flatMap { isLoggedIn ->
                if (isLoggedIn) {
                    loadAuthCachedTools(isYmobileUser, isSoftBankUser)
                } else {
                    loadCachedTools(isYmobileUser, isSoftBankUser)
                }
            }
    }

    fun fetchLifetoolFavorites(ids: List<String>): Single<LifetoolFavoriteResult> {
        // The ids are sent as one comma-joined string, so ["a", "b"] becomes "a,b".
        return apiRepository.addLifetoolFavorite(ids.joinToString(","), screenSizeService.isTablet())
    }

    /**
     * Because this is a suspend function, it must run in a coroutine. A CancellationException is
     * an Exception, so it is also caught and logged here.
     */
    suspend fun updateToolStatistics(tool: BasicTool) {
        try {
            apiRepository.updateToolStatistics(tool)
        } catch (e: Exception) {
            // Failures are only logged; the caller is not notified
            apiErrorLog.log(e, "ToolStatistics")
        }
    }
}
