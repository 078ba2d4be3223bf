package jp.co.weltalin.android.ads.feedback.inbanner.api

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import jp.co.weltalin.android.ads.data.FeedbackData
import org.json.JSONException
import org.json.JSONObject

/** The status answer; onFailure is a failed connection. */
interface LoginStatusCallback {
    fun onStatusResult(code: Int?, result: LoginStatus?)
    fun onStatusError(code: Int?)
    fun onFailure()
}

/** The block answer; onStatusError is a failed connection. */
interface OpinionCallback {
    fun onBlockResult(code: Int?)
    fun onBlockError(code: Int?)
    fun onStatusError()
}

/** The survey answer's result; onEnqueteFailure is a failed connection. */
interface AnswerCallback {
    fun onEnqueteThanks(code: Int?)
    fun onEnqueteError(code: Int?)
    fun onEnqueteFailure()
}

/**
 * What the in-banner feedback may do for this user: a logged-in user can block the ad (blocked
 * page), a logged-out one only hides it for now (temp moved).
 */
class LoginStatus(private val status: String) {
    fun isBlocked(): Boolean = status == "login"
    fun isTempMoved(): Boolean = status == "nonlogin"
}

class AnswerRequest(val answer: Int)

/**
 * The ad feedback API for the in-banner pages, at the addresses in the ad's feedback data. Each
 * call blocks; the banner runs it on its IO scope.
 */
class FeedbackApiClient(@Suppress("UNUSED_PARAMETER") context: Context, private val data: FeedbackData) {

    /** Answers `{"status": "login" | "nonlogin"}`. */
    fun requestStatus(callback: LoginStatusCallback) {
        val url = data.statusApiUrl ?: return callback.onFailure()
        try {
            val (code, body) = request(url + (if (url.contains('?')) "&" else "?") + form(emptyMap()), null)
            if (code !in 200..299) return callback.onStatusError(code)
            callback.onStatusResult(code, LoginStatus(JSONObject(body).optString("status")))
        } catch (e: IOException) {
            callback.onFailure()
        } catch (e: JSONException) {
            callback.onStatusResult(null, null)
        }
    }

    fun requestBlock(callback: OpinionCallback) {
        val url = data.blockApiUrl ?: return callback.onStatusError()
        try {
            val (code, _) = request(url, form(emptyMap()))
            if (code in 200..299) callback.onBlockResult(code) else callback.onBlockError(code)
        } catch (e: IOException) {
            callback.onStatusError()
        }
    }

    /** Sends the chosen item's question id (qn). */
    fun submitAnswer(request: AnswerRequest, callback: AnswerCallback) {
        val url = data.enqueteApiUrl ?: return callback.onEnqueteFailure()
        val qn = data.enquete.getOrNull(request.answer)?.qn ?: return callback.onEnqueteError(null)
        try {
            val (code, _) = request(url, form(mapOf("qn" to qn.toString())))
            if (code in 200..299) callback.onEnqueteThanks(code) else callback.onEnqueteError(code)
        } catch (e: IOException) {
            callback.onEnqueteFailure()
        }
    }

    private fun form(extra: Map<String, String>): String =
        (mapOf("type" to data.type, "m" to data.paramsM, "o" to data.paramsO) + extra)
            .filterValues { it != null }
            .entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }

    private fun request(url: String, postBody: String?): Pair<Int, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            if (postBody != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(postBody.toByteArray()) }
            }
            val code = connection.responseCode
            val body = (if (code in 200..299) connection.inputStream else connection.errorStream)
                ?.use { String(it.readBytes()) } ?: ""
            return code to body
        } finally {
            connection.disconnect()
        }
    }
}
