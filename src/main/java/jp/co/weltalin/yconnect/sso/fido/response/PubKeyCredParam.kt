/*
 * Serializable value pairing a credential type string with an integer algorithm identifier.
 */
package jp.co.weltalin.yconnect.sso.fido.response

import kotlinx.serialization.Serializable

@Serializable
data class PubKeyCredParam(val type: String, val alg: Int)
