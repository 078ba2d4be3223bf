/*
 * Reports the login state as a LoggedInResult: NotLoggedInResult when loginService says no one is
 * logged in, otherwise a LoginUserResult built from getUserInfo after the refresh call.
 */
package jp.co.weltalin.android.yjtop.assist.usecase

import jp.co.weltalin.android.yjtop.assist.LoginResult
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetLoginUseCase(
    private val loginService: LoginService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend fun fetchLoginState(): LoginResult.LoggedInResult {
        if (!loginService.isLoggedIn) {
            return LoginResult.LoggedInResult.NotLoggedInResult
        }
        // Only the refresh runs on ioDispatcher; getUserInfo below runs on the caller's context
        // after the refresh finishes.
        withContext(ioDispatcher) {
            loginService.refreshTokenIfNeeded()
        }
        val userInfo = loginService.getUserInfo()
        val displayName = userInfo.displayName
        val profileImageUrl = userInfo.profileImageUrl
        val isPremium = userInfo.isPremium
        return LoginResult.LoggedInResult.LoginUserResult(displayName, isPremium, profileImageUrl)
    }
}
