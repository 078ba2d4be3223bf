// Stand-in for the ad SDK's request core (ad server protocol, request queue), which is not rebuilt.
// Without a server (system property `ads.server` unset) every request answers "no ad"; with one,
// it GETs the server's address and hands the answer on as the ad JSON (tests: MockWebServer).
package jp.co.weltalin.android.ads.adrequest

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

interface AdRequestCallback {
    fun onRequest(url: URL, requestHeader: String?)
    fun onResponseReceived()
    fun onResponse(response: AdResponse?)
    fun onError(statusCode: Int, responseCode: Int, message: String?)
}

/** The ad server's answer: ad JSON (an array of ads) and the request's details. */
class AdResponse(
    val adJson: String?,
    val sessionId: String? = null,
    val requestId: String? = null,
    val timestamp: Long? = null,
    val userAgent: String? = null,
    val omSdkJsUrl: String? = null,
    val mimpsUrls: List<String> = emptyList(),
)

class AdRequestTask(
    private val context: Context,
    private val adUnitId: String,
    private val referrer: String?,
    private val sdkVersion: String,
    private val keywords: String?,
    private val parameters: Map<String, String>,
    private val position: Int,
    private val advertisingId: String?,
    private val limitAdTracking: Boolean?,
    private val mediaType: String?,
    private val testMode: Boolean,
    private val callback: AdRequestCallback,
) : Runnable {

    override fun run() {
        val server = System.getProperty("ads.server")
        if (server.isNullOrEmpty()) {
            callback.onRequest(URL("http://localhost/"), null)
            callback.onResponseReceived()
            callback.onResponse(AdResponse("[]"))
            return
        }
        val url = URL("$server?adUnitId=$adUnitId")
        try {
            callback.onRequest(url, null)
            val connection = url.openConnection() as HttpURLConnection
            val code = connection.responseCode
            callback.onResponseReceived()
            if (code != 200) {
                callback.onError(code, code, connection.responseMessage)
                return
            }
            val body = connection.inputStream.use { String(it.readBytes()) }
            callback.onResponse(AdResponse(body, requestId = connection.getHeaderField("X-Request-Id")))
        } catch (e: IOException) {
            callback.onError(-1, -1, e.message)
        }
    }
}

class AdRequestQueue private constructor() {
    private val executor = Executors.newSingleThreadExecutor()

    fun enqueue(task: AdRequestTask) {
        executor.execute(task)
    }

    companion object {
        @JvmField
        val sAdRequestQueueLauncher = AdRequestQueue()
    }
}
