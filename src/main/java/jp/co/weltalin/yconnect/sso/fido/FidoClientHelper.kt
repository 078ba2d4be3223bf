package jp.co.weltalin.yconnect.sso.fido

import android.content.Context
import android.content.Intent
import android.util.Base64
import com.google.android.gms.fido.Fido
import com.google.android.gms.fido.fido2.Fido2ApiClient
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential

/** What the FIDO API's result intent carries. */
enum class AuthenticatorResponseType { RESPONSE, ERROR, UNDEFINED }

/** A signed assertion, its parts in base64url as the passport server takes them. */
class Assertion(val id: String, val clientDataJSON: String, val authenticatorData: String, val signature: String)

/** A new credential's attestation, its parts in base64url. */
class Attestation(val id: String, val clientDataJSON: String, val attestationObject: String)

/** Access to the device's FIDO2 API and reading of its result intents. */
object FidoClientHelper {
    private fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    fun getClient(context: Context): Fido2ApiClient = Fido.getFido2ApiClient(context)

    private fun credential(data: Intent): PublicKeyCredential? =
        data.getByteArrayExtra(Fido.FIDO2_KEY_CREDENTIAL_EXTRA)?.let { PublicKeyCredential.deserializeFromBytes(it) }

    fun responseType(data: Intent): AuthenticatorResponseType =
        when (runCatching { credential(data)?.response }.getOrNull()) {
            is AuthenticatorErrorResponse -> AuthenticatorResponseType.ERROR
            is AuthenticatorAssertionResponse, is AuthenticatorAttestationResponse -> AuthenticatorResponseType.RESPONSE
            else -> AuthenticatorResponseType.UNDEFINED
        }

    fun parseErrorResponse(data: Intent): AuthenticatorErrorResponse? = credential(data)?.response as? AuthenticatorErrorResponse

    fun parseAssertion(data: Intent): Assertion? {
        val credential = credential(data) ?: return null
        val response = credential.response as? AuthenticatorAssertionResponse ?: return null
        return Assertion(credential.id, encode(response.clientDataJSON), encode(response.authenticatorData), encode(response.signature))
    }

    fun parseAttestation(data: Intent): Attestation? {
        val credential = credential(data) ?: return null
        val response = credential.response as? AuthenticatorAttestationResponse ?: return null
        return Attestation(credential.id, encode(response.clientDataJSON), encode(response.attestationObject))
    }
}

/** NOT_ALLOWED_ERR also means "the user cancelled"; the API tells them apart only by its message. */
object FidoCancelChecker {
    fun isCancel(response: AuthenticatorErrorResponse): Boolean =
        response.errorMessage?.contains("cancel", ignoreCase = true) == true
}
