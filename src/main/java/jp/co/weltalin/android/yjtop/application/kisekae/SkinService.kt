/*
 * Supplies the skin for a theme. Large screens get an empty skin at once. Otherwise a fresh
 * disk-cache entry is used, and an empty or expired one leads to an API request that depends on
 * login state. Cached and large-screen results are wrapped with true, API results with false. The
 * cache key combines a hash of the user's ID token, the theme and the balloon flag, so logged-in
 * users and guests read different entries.
 */
package jp.co.weltalin.android.yjtop.application.kisekae

import jp.co.weltalin.android.ycommonwidget.CacheRequest
import hashing.TokenHashUtil
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.model.Skin
import jp.co.weltalin.android.yjtop.domain.model.YConnectIdToken
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import pd.t_2
import preferences.KisekaePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService

class SkinService(
        private val apiRepository: ApiRepository,
        private val cache: DiskCache,
        private val loginService: LoginService,
        private val screenSizeService: ScreenSizeService,
        private val kisekaePreferenceRepository: KisekaePreferenceRepository
) {

    /**
     * Example: logged out, theme "blue", balloon 1 gives "blue1" before the policy's key is
     * applied. A null theme is appended as the text "null", so null with 0 gives "null0".
     */
    private fun buildCacheKey(theme: String?, skinBalloon: Int): String {
        val stringBuilder = StringBuilder()
        if (loginService.isLoggedIn()) {
            val token: YConnectIdToken = loginService.getYConnectIdToken()
            try {
                // If hashing throws IllegalStateException, the key has no user part and matches
                // the key a logged-out user gets for the same theme.
                stringBuilder.append(TokenHashUtil.hash(token.getIdToken()))
            } catch (e: IllegalStateException) {
                // The key is built without the user part in this case
            }
        }
        // getSkin and getSkinFromApi both build the key from the same theme and balloon values, so
        // a change here affects both lookup and the CacheRequest.
        stringBuilder.append(theme).append(skinBalloon)
        return CachePolicy.KISEKAE_SKIN.key(stringBuilder.toString())
    }

    private fun getSkinFromApi(theme: String?, density: Float, skinBalloon: Int): t_2<SkinResult> {
        // Login state is checked again at fetch time to choose the endpoint. Both endpoints get
        // the large-screen flag.
        val skinObservable: t_2<Skin> = loginService.checkLoginState()
                .u { isLoggedIn: Boolean ->
                    if (isLoggedIn) {
                        apiRepository.getSkinWithLogin(theme, density, skinBalloon, screenSizeService.isLargeScreen())
                    } else {
                        apiRepository.getSkinWithoutLogin(theme, density, skinBalloon, screenSizeService.isLargeScreen())
                    }
                }
                .c(CacheRequest(cache, buildCacheKey(theme, skinBalloon), CachePolicy.KISEKAE_SKIN))
        // Results that come through this path carry false.
        return skinObservable.A { skin -> SkinResult(skin, false) }
    }

    fun getSkin(theme: String?, density: Float): t_2<SkinResult> {
        // Large screens never read the cache or call the API.
        if (screenSizeService.isLargeScreen()) {
            val skin = Skin.emptyInstance()
            return t_2.z(SkinResult(skin, true))
        }

        // The balloon preference becomes 1 or 0 and goes into both the cache key and the API
        // request.
        val skinBalloon = if (kisekaePreferenceRepository.isSkinBalloonEnabled()) 1 else 0
        return cache.get(buildCacheKey(theme, skinBalloon))
                .E(DiskCache.CacheEntry.empty())
                .u{ entry ->
                    return@u if (entry.isEmpty() || entry.isExpired()) {
                        // An entry that is empty or expired sends the request to the API path,
                        // which also carries the CacheRequest.
                        getSkinFromApi(theme, density, skinBalloon)
                    } else {
                        // A fresh entry is served directly and marked true.
                        t_2.z(SkinResult(entry.getValue()!!, true))
                    }
                }
    }
}
