package jp.co.weltalin.shared.network

import jp.co.weltalin.shared.AppConfig
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the login cookie to the requests of the signed-in user; signed-out requests go without it.
 */
class AppHeadersInterceptor(private val appConfig: AppConfig) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val login = appConfig.platformLoginRepository
        val request = chain.request()
        if (!login.isLoggedIn()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Cookie", login.cookie()).build())
    }
}
