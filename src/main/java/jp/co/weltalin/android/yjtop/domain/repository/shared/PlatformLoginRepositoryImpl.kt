package jp.co.weltalin.android.yjtop.domain.repository.shared

import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import kotlinx.coroutines.rx2.await
import repository.PlatformLoginRepository
import util.HashUtil

internal class PlatformLoginRepositoryImpl(
    private val loginService: LoginService
) : PlatformLoginRepository {
    companion object {
        private const val HASH_SALT = "YOUR_HASH_SALT"
    }

    override fun isLoggedIn(): Boolean {
        return loginService.isLoggedIn()
    }

    override fun logout() {
        try {
            loginService.logout()
        } catch (e: jp.co.weltalin.android.yjtop.domain.auth.TokenExpiredException) {
            // Rethrown as the shared network type so PlatformLoginRepository callers see only that
            // type; a null message becomes "" and a null cause a bare Throwable.
            throw jp.co.weltalin.shared.network.TokenExpiredException(
                e.message.orEmpty(),
                e.cause ?: Throwable()
            )
        }
    }

    override fun userId(): String {
        return loginService.userId()
    }

    override fun isPremium(): Boolean {
        return loginService.isPremium()
    }

    override suspend fun guid(): String {
        return loginService.guid().await()
    }

    override fun cookie(): String {
        return loginService.loginCookie().cookie
    }

    /**
     * Any failure getting or hashing the guid returns "" instead of throwing.
     */
    override suspend fun guidHash(): String {
        return try {
            // The salt is appended after the guid before hashing.
            guid().let { HashUtil.hash(it + HASH_SALT) }
        } catch (e: java.lang.Exception) {
            ""
        }
    }
}
