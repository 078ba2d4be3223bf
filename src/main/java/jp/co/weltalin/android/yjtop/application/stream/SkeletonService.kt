/*
 * Builds skeleton page contents for a web view and sends events into a WebView. getSkeleton picks
 * one of two sources. One is a prefecture feed whose cache key depends on login state and the
 * stored region. The other is a caller-given URL with its own key and TTL. Each source tries the
 * disk cache first and falls back to a deferred API request, which passes through
 * CacheTransformer. The event methods each build a dispatchEvent script and evaluate it in the
 * given WebView.
 */
package jp.co.weltalin.android.yjtop.application.stream

import android.webkit.WebView
import java.util.Locale
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.model.BrowserEventLoginStatus
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.SkeletonContents
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.mapper.LoginStatusMapper
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LocationPreference
import jp.co.weltalin.android.yjtop.domain.util.PackageInfoManager
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import io.reactivex.Completable
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer

/**
 * Every collaborator is read from the registry once, at construction, and kept for the life of the
 * service.
 */
class SkeletonService(registry: DomainRegistry, private val packageInfoManager: PackageInfoManager) {
    private val apiRepository: ApiRepository = registry.apiRepository
    private val diskCache: DiskCache = registry.diskCache
    private val screenSizeService: ScreenSizeService = registry.screenSizeService
    private val locationPreference: LocationPreference = registry.preferenceRepositories.location()
    private val loginService: LoginService = registry.loginService

    /**
     * When fromBuzz is true, url, cacheKey and cacheTtl are ignored. forceRefresh only matters on
     * that path, because the URL path always reads the disk cache first. The response's time stamp
     * stands for its page (the HTML's hash): the same page, cached or fetched again, keeps it.
     */
    fun getSkeleton(url: String, cacheKey: String, cacheTtl: Long, fromBuzz: Boolean, forceRefresh: Boolean): Single<Response<SkeletonContents>> =
            if (fromBuzz) {
                loadCachedSkeleton(forceRefresh)
            }
            else {
                // Both branches yield SkeletonContents, so the map below wraps either source in
                // the same way.
                loadSkeletonFromUrl(url, cacheKey, cacheTtl)
            }.map { Response(it, it.html.hashCode().toLong()) }

    /**
     * The status is mapped to a string that becomes the CustomEvent's second argument, so the
     * mapper's output must be a valid JavaScript expression. The Completable completes once the
     * script has been handed to the WebView. Subscribe on a thread where WebView calls are
     * allowed.
     */
    fun sendDetailLoginStatusEvent(status: BrowserEventLoginStatus, webView: WebView): Completable =
            Single.just(status)
                    .map(LoginStatusMapper())
                    .doOnSuccess { loginStatus ->
                        evaluateJavascript(
                                webView,
                                buildEventScript("yjtopapp.common.finishGetLoginStatus", loginStatus)
                        )
                    }
                    .ignoreElement()

    fun sendSkeletonViewOut(webView: WebView) {
        evaluateJavascript(webView, buildEventScript("yjtopapp.skeleton.skeletonViewOut", "{}"))
    }

    // The cache key is scoped to the login id and the prefecture of the stored location.
    private fun loadCachedSkeleton(forceRefresh: Boolean): Single<SkeletonContents> {
        val isLogin = loginService.isLoggedIn
        // A logged-out user gets an empty login id, so all logged-out users in one prefecture
        // share one cache key.
        val loginId = if (isLogin) loginService.getYid2() else ""
        val prefectureCode = locationPreference.getMainRegion().prefectureCode
        // No separator is added, so the prefecture code is appended straight onto the policy key.
        val prefectureCacheKey = CachePolicy.BUZZ_WEB_VIEW.key(loginId) + prefectureCode
        return if (forceRefresh) {
            // A forced refresh skips the disk read but still passes the fetched result through
            // CacheTransformer under the same key.
            fetchSkeleton(isLogin, prefectureCacheKey, prefectureCode)
        }
        else {
            // Single.defer keeps the network request from being built until the fallback is
            // actually subscribed.
            diskCache.get<SkeletonContents>(prefectureCacheKey)
                    .compose(CacheFallback(Single.defer { fetchSkeleton(isLogin, prefectureCacheKey, prefectureCode) }))
        }
    }

    /**
     * Login state selects which of the two prefecture endpoints is called. Both endpoints take the
     * same version name and tablet flag.
     */
    private fun fetchSkeleton(isLogin: Boolean, cacheKey: String, prefectureCode: String): Single<SkeletonContents> =
            if (isLogin) {
                apiRepository.getPrefectureSkeleton(prefectureCode, packageInfoManager.versionName, screenSizeService.isTablet)
            }
            else {
                apiRepository.getPrefectureSkeletonContents(prefectureCode, packageInfoManager.versionName, screenSizeService.isTablet)
            }
                    .compose(CacheTransformer(diskCache, cacheKey, CachePolicy.BUZZ_WEB_VIEW))

    private fun loadSkeletonFromUrl(url: String, cacheKey: String, cacheTtl: Long): Single<SkeletonContents> {
        // The caller owns the cache key here, so two URLs given the same key would share one
        // entry.
        return diskCache.get<SkeletonContents>(cacheKey)
                .compose(CacheFallback(Single.defer { requestSkeletonFromUrl(url, cacheKey, cacheTtl) }))
    }

    private fun requestSkeletonFromUrl(url: String, cacheKey: String, cacheTtl: Long): Single<SkeletonContents> =
            apiRepository.getWebSkeletonContents(url, packageInfoManager.versionName, screenSizeService.isTablet)
                    .compose(CacheTransformer(diskCache, cacheKey, cacheTtl, TimeUnit.SECONDS))

    private fun evaluateJavascript(webView: WebView, javaScript: String) {
        // The null callback means the script's result is discarded.
        webView.evaluateJavascript(javaScript, null)
    }

    /**
     * Given "yjtopapp.skeleton.skeletonViewOut" and "{}", this returns
     * "javascript:window.dispatchEvent(new CustomEvent('yjtopapp.skeleton.skeletonViewOut',
     * {}));". The scheme sits inside single quotes, and data is inserted raw.
     */
    fun buildEventScript(scheme: String, data: String): String =
            String.format(Locale.US, "javascript:window.dispatchEvent(new CustomEvent('%s', %s));", scheme, data)

    private companion object
}
