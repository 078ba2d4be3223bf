package jp.co.weltalin.shared.network

import jp.co.weltalin.shared.AppConfig
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers a 401: retries once with the current login cookie when it differs from the one sent
 * (the login was renewed meanwhile); otherwise gives up and the 401 reaches the caller.
 */
class AppRequestInterceptor(private val appConfig: AppConfig) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        val login = appConfig.platformLoginRepository
        if (response.priorResponse != null || !login.isLoggedIn()) return null
        val cookie = login.cookie()
        if (cookie == response.request.header("Cookie")) return null
        return response.request.newBuilder().header("Cookie", cookie).build()
    }
}
