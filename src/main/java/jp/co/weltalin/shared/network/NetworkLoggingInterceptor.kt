/*
 * Sends the request on down the OkHttp chain and then writes one debug log line with its method,
 * URL and the status code it got.
 */
package jp.co.weltalin.shared.network

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request sent and the status it got.
 */
class NetworkLoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // If proceed throws, nothing is logged and the exception passes on to the caller.
        val response = chain.proceed(request)
        Log.d(TAG, "${request.method} ${request.url} -> ${response.code}")
        return response
    }

    private companion object {
        const val TAG = "SharedNetwork"
    }
}
