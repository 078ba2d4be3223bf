/*
 * Carries only a request id, with no key or other parameters.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class ClearDataAllRequest(val id: String)
