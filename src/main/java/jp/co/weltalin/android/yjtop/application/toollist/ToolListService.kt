package jp.co.weltalin.android.yjtop.application.toollist

import a7.g_2
import a7.t_2
import cacheop.CacheFetchOperator
import cacheop.KeyedCacheFetchOperator
import errorlog.ApiErrorLog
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

    private val diskCache: DiskCache2 = domainRegistry.diskCache
    private val apiRepository: ApiRepository = domainRegistry.apiRepository
    private val loginService: LoginService = domainRegistry.loginService
    private val screenSizeService: ScreenSizeService = domainRegistry.screenSizeService

    private fun fetchAuthTools(isYmobileUser: Boolean, isSoftBankUser: Boolean): t_2<ToolListContents> {
        return apiRepository.getAuthToolList(
            isYmobileUser,
            isSoftBankUser,
            screenSizeService.currentSize()
        ).c(KeyedCacheFetchOperator(diskCache, authCacheKey(), CachePolicy.TOOL_LIST))
    }

    private fun fetchTools(isYmobileUser: Boolean, isSoftBankUser: Boolean): t_2<ToolListContents> {
        return apiRepository.getToolList(
            isYmobileUser,
            isSoftBankUser,
            screenSizeService.currentSize()
        ).c(KeyedCacheFetchOperator(diskCache, CachePolicy.TOOL_LIST))
    }

    private fun authCacheKey(): String {
        // Each user gets a separate auth cache entry because the key is "_auth" plus the current
        // user id, so a different login never reads another user's cached list.
        return CachePolicy.TOOL_LIST.key("_auth" + loginService.userId())
    }

    private fun cacheKey(): String {
        return CachePolicy.TOOL_LIST.key()
    }

    fun clearCache() {
        observeCacheExists().b()
    }

    /**
     * Only the current user's auth entry is removed, since authCacheKey() reads the user id now;
     * entries stored under other user ids stay on disk.
     */
    fun observeCacheExists(): g_2<Boolean> {
        return t_2.d(
            diskCache.remove(cacheKey()).B(false),
            diskCache.remove(authCacheKey()).B(false)
        )
    }

    fun loadAuthCachedTools(isYmobileUser: Boolean, isSoftBankUser: Boolean): t_2<ToolListContents> {
        // The network fetch is built inside the lambda, so no request is prepared until that
        // lambda runs.
        return diskCache.get(authCacheKey())
            .c(CacheFetchOperator(t_2.i { fetchAuthTools(isYmobileUser, isSoftBankUser) }))
    }

    fun loadCachedTools(isYmobileUser: Boolean, isSoftBankUser: Boolean): t_2<ToolListContents> {
        return diskCache.get(cacheKey())
            .c(CacheFetchOperator(t_2.i { fetchTools(isYmobileUser, isSoftBankUser) }))
    }

    fun loadTools(isYmobileUser: Boolean, isSoftBankUser: Boolean): t_2<ToolListContents> {
        // Login state is checked on every call, so the cache entry used follows the current login.
        return loginService.checkLogin()
            .r { isLoggedIn ->
                if (isLoggedIn) {
                    loadAuthCachedTools(isYmobileUser, isSoftBankUser)
                } else {
                    loadCachedTools(isYmobileUser, isSoftBankUser)
                }
            }
    }

    fun fetchLifetoolFavorites(ids: List<String>): t_2<LifetoolFavoriteResult> {
        // Ids are sent as one comma-joined value, e.g. ["a", "b"] becomes "a,b"; an id that
        // contains a comma would be split apart.
        return apiRepository.getLifetoolFavorites(ids.joinToString(","), screenSizeService.currentSize())
    }

    suspend fun updateToolStatistics(tool: BasicTool) {
        try {
            apiRepository.updateToolStatistics(tool)
        } catch (e: Exception) {
            // Failures are only logged; the caller is not notified
            apiErrorLog.send(e, "ToolStatistics")
        }
    }
}
