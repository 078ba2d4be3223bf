/*
 * Interceptor that logs each request's method and URL to SdkLog before passing it on, then logs
 * the response body object.
 */
package jp.co.weltalin.android.haas.core.util

import okhttp3.Interceptor
import okhttp3.Response

internal class NetworkLoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        SdkLog.debug(TAG, "${request.method} ${request.url}")
        val response = chain.proceed(request)
        SdkLog.debug(TAG, "${response.body}")
        return response
    }

    companion object {
        private const val TAG = "NetworkLoggingInterceptor"
    }
}
