/*
 * Request that carries only its id string, with no further parameters.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class GetAccessTokenRequest(val id: String)
