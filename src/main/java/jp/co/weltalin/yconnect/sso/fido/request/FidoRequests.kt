/*
 * Serializable request bodies for the passport server's FIDO calls. Each options request carries
 * the session and client id. Each result request carries an assertion or attestation info object
 * with the client id.
 */
package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

@Serializable
internal data class AssertionOptionsRequest(val session: String, val clientId: String)

@Serializable
internal data class AssertionResultRequest(val assertionInfo: AssertionInfo, val clientId: String)

@Serializable
internal data class AttestationOptionsRequest(val session: String, val clientId: String)

/**
 * Both values are the authenticator's attestation output, held as text.
 */
@Serializable
internal data class AttestationInfoResponse(val clientDataJSON: String, val attestationObject: String)

@Serializable
internal data class AttestationInfo(val id: String, val response: AttestationInfoResponse)

@Serializable
internal data class AttestationResultRequest(val attestationInfo: AttestationInfo, val clientId: String)
