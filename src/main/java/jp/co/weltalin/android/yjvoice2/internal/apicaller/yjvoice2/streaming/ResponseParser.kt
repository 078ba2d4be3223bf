/*
 * Parses a streaming answer into TerminateResult and tolerates fields that are absent.
 */
package jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.streaming

import org.json.JSONObject

/** Reads `{"results": ["best", ...], "final": bool, "speechEnd": bool}`. */
object ResponseParser {
    fun parse(body: String): TerminateResult {
        val json = JSONObject(body)
        val results = json.optJSONArray("results")
        // An absent results array gives an empty list, and absent flags read as false.
        val texts = (0 until (results?.length() ?: 0)).map { results!!.getString(it) }
        return TerminateResult(texts, json.optBoolean("final"), json.optBoolean("speechEnd"))
    }
}
