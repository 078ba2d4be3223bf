/*
 * Runs one GET request with OkHttp and turns the body into a value of type T through a
 * caller-supplied mapper, returned as an RxJava Single. Every failure path (network error, non-2xx
 * status or a mapper exception) passes an exception carrying the request URL to errorHandler and
 * then emits the fallback, so subscribers never see an error from these paths.
 */
package jp.co.weltalin.gyao.foundation.ad

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.reactivex.Single
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class AdHttpClient<T : Any>(private val okHttpClient: OkHttpClient) {

    // Failures are passed to errorHandler and the fallback value is emitted instead of an error.
    fun fetch(requestUrl: String, fallback: T, resultMapper: (String) -> T, errorHandler: (Exception) -> Unit): Single<T> {
        // Single.create runs this block on each subscription, so every subscriber triggers its own
        // request.
        return Single.create<T> { emitter ->
            val userAgent = System.getProperty("http.agent")

            val request = Request.Builder()
                .url(requestUrl)
                .apply {
                    // The header is set only when the http.agent system property is non-null and
                    // non-empty.
                    if (!userAgent.isNullOrEmpty()) {
                        header("User-Agent", userAgent)
                    }
                }
                .build()

            FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), object : Callback {
                override fun onFailure(call: Call, exception: IOException) {
                    errorHandler.invoke(Exception(exception, requestUrl))
                    emitter.onSuccess(fallback)
                }

                override fun onResponse(call: Call, response: Response) {
                    // For example, a 404 reports InvalidResponseCodeException with code 404,
                    // closes the response and emits the fallback without reading the body.
                    if (!response.isSuccessful) {
                        errorHandler.invoke(InvalidResponseCodeException(response.code, Throwable(response.message), requestUrl))
                        response.close()
                        emitter.onSuccess(fallback)
                        return
                    }

                    // Inside this class, Exception means the nested type, so the catch names
                    // java.lang.Exception to catch anything the mapper throws. A null body is
                    // mapped as an empty string.
                    val result: T = try {
                        val body = response.body?.string() ?: ""
                        resultMapper.invoke(body)
                    } catch (e: java.lang.Exception) {
                        errorHandler.invoke(Exception(e, requestUrl))
                        fallback
                    }

                    emitter.onSuccess(result)
                }
            })
        }
    }

    open class Exception(cause: Throwable, private val requestUrl: String) :
        java.lang.Exception(cause)

    class InvalidResponseCodeException(private val code: Int, cause: Throwable, requestUrl: String) :
        Exception(cause, requestUrl)
}
