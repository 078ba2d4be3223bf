/*
 * Holds only an id, with no other payload.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class ShowLoadingRequest(
    val id: String
)
