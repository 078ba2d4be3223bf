/*
 * Turns an API error body into YjvoiceApiError; an empty or missing message becomes null, and a
 * missing code throws.
 */
package jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.apierror

import org.json.JSONObject

/** Reads `{"error": {"code": n, "message": "..."}}`. */
object ErrorParser {
    fun parse(body: String): YjvoiceApiError {
        val error = JSONObject(body).getJSONObject("error")
        return YjvoiceApiError(error.getInt("code"), error.optString("message").ifEmpty { null })
    }
}
