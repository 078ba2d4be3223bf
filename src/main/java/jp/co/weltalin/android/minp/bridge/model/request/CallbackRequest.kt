/*
 * Holds a single callback string that arrives with a request.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class CallbackRequest(
    val callback: String
)
