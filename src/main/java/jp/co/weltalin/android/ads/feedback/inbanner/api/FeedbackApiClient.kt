package jp.co.weltalin.android.ads.feedback.inbanner.api

import android.content.Context
import java.io.IOException
import jp.co.weltalin.android.ads.data.FeedbackData
import jp.co.weltalin.android.ads.feedback.api.feedbackForm
import jp.co.weltalin.android.ads.feedback.api.feedbackRequest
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
            val (code, body) = feedbackRequest(url + (if (url.contains('?')) "&" else "?") + data.feedbackForm(emptyMap()), null)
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
            val (code, _) = feedbackRequest(url, data.feedbackForm(emptyMap()))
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
            val (code, _) = feedbackRequest(url, data.feedbackForm(mapOf("qn" to qn.toString())))
            if (code in 200..299) callback.onEnqueteThanks(code) else callback.onEnqueteError(code)
        } catch (e: IOException) {
            callback.onEnqueteFailure()
        }
    }
}
