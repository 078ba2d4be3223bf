/*
 * Reads a session-open answer; sessionId is required, and an empty or absent termId becomes null.
 */
package jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.recognition

import org.json.JSONObject

object RecognizeResultParser {
    fun parse(body: String): RecognizeResult {
        val json = JSONObject(body)
        return RecognizeResult(json.getString("sessionId"), json.optString("termId").ifEmpty { null })
    }
}
