package jp.co.weltalin.android.ads.feedback.api

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import jp.co.weltalin.android.ads.data.FeedbackData
import org.json.JSONObject

/**
 * The ad feedback API, at the addresses the ad's feedback data names: the user's login status,
 * blocking the ad, and the survey answer. Each call blocks; callers run it off the main thread.
 */
class FeedbackApiClient(@Suppress("UNUSED_PARAMETER") context: Context, private val data: FeedbackData) {

    /** Answers `{"status": "login" | "nonlogin"}`. */
    fun checkLoginStatus(callback: LoginStatusCallback) {
        val url = data.statusApiUrl ?: return callback.onError()
        try {
            val (code, body) = feedbackRequest(url + (if (url.contains('?')) "&" else "?") + data.feedbackForm(emptyMap()), null)
            if (code !in 200..299) return callback.onError(code)
            val status = JSONObject(body).optString("status")
            callback.onSuccess(code, LoginStatus(status == "login", status == "nonlogin"))
        } catch (e: IOException) {
            callback.onError()
        } catch (e: org.json.JSONException) {
            callback.onSuccess(null, null)
        }
    }

    fun submitBlock(callback: ResultApiCallback) {
        val url = data.blockApiUrl ?: return callback.onCancel()
        try {
            val (code, _) = feedbackRequest(url, data.feedbackForm(emptyMap()))
            if (code in 200..299) callback.onSuccess(code) else callback.onError(code)
        } catch (e: IOException) {
            callback.onCancel()
        }
    }

    /** Sends the chosen item's question id (qn). */
    fun submitAnswer(request: FeedbackRequest, callback: ApiCallback) {
        val url = data.enqueteApiUrl ?: return callback.onCancel()
        val qn = data.enquete.getOrNull(request.answer)?.qn ?: return callback.onError(null)
        try {
            val (code, _) = feedbackRequest(url, data.feedbackForm(mapOf("qn" to qn.toString())))
            if (code in 200..299) callback.onSuccess(code) else callback.onError(code)
        } catch (e: IOException) {
            callback.onCancel()
        }
    }
}

private const val FEEDBACK_TIMEOUT = 10_000

/** The form fields every feedback call sends, with [extra]. */
internal fun FeedbackData.feedbackForm(extra: Map<String, String>): String =
    (mapOf("type" to type, "m" to paramsM, "o" to paramsO) + extra)
        .filterValues { it != null }
        .entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }

/** GET [url], or POST [postBody] as a form; answers the status code and the body. */
internal fun feedbackRequest(url: String, postBody: String?): Pair<Int, String> {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        connection.connectTimeout = FEEDBACK_TIMEOUT
        connection.readTimeout = FEEDBACK_TIMEOUT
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

