/*
 * Adapts LoginService to the shared PlatformLoginRepository interface by passing login state, user
 * id, premium flag, cookie and GUID queries straight through. guid suspends by awaiting an Rx
 * Single. guidHash builds on guid by hashing the GUID with HASH_SALT appended.
 */
package jp.co.weltalin.android.yjtop.domain.repository.shared

import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import kotlinx.coroutines.rx2.await
import jp.co.weltalin.shared.data.login.PlatformLoginRepository
import jp.co.weltalin.android.yjtop.domain.util.HashUtil

internal class PlatformLoginRepositoryImpl(
    private val loginService: LoginService
) : PlatformLoginRepository {
    companion object {
        private const val HASH_SALT = "YOUR_HASH_SALT"
    }

    override fun isLoggedIn(): Boolean {
        return loginService.isAuthenticated()
    }

    override fun logout() {
        // Rethrows the domain TokenExpiredException as the shared network type, so callers of the
        // shared interface only have to handle that type. A missing message becomes empty, and a
        // missing cause becomes a new Throwable.
        try {
            loginService.logoutWithCallback()
        } catch (e: jp.co.weltalin.android.yjtop.domain.auth.TokenExpiredException) {
            throw jp.co.weltalin.shared.network.TokenExpiredException(
                e.message.orEmpty(),
                e.cause ?: Throwable()
            )
        }
    }

    override fun userId(): String {
        return loginService.getYid2()
    }

    override fun isPremium(): Boolean {
        return loginService.getUserInfo().isPremium
    }

    override suspend fun guid(): String {
        return loginService.getGuidSingle().await()
    }

    override fun cookie(): String {
        return loginService.getCookieManager().cookie
    }

    override suspend fun guidHash(): String {
        // Any Exception from fetching the GUID or from hashing is caught, and the method returns
        // an empty string instead.
        return try {
            guid().let { HashUtil.hash(it + HASH_SALT) }
        } catch (e: java.lang.Exception) {
            ""
        }
    }
}
