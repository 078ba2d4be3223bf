/*
 * Serializable response holding the client data, authenticator data and signature strings.
 */
package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

@Serializable
internal data class AssertionInfoResponse(
    val clientDataJSON: String,
    val authenticatorData: String,
    val signature: String
)
