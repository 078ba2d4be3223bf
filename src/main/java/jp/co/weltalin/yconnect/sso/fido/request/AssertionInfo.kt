/*
 * Serializable assertion payload pairing a credential id with its response data.
 */
package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

@Serializable
internal data class AssertionInfo(
    val id: String,
    val response: AssertionInfoResponse
)
