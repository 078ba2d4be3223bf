/*
 * Serializable passport-server responses for FIDO assertion and attestation, and their conversion
 * into the Google Play services FIDO2 option objects. The server sends its binary values as
 * base64url strings: the challenge, the credential ids and the user id. decode turns them into
 * bytes while each options getter builds its request. Every field except status is optional, so a
 * response that holds only a status still parses. The options getters then throw when the
 * challenge, rp id, rp or user is missing.
 */
package jp.co.weltalin.yconnect.sso.fido.response

import android.util.Base64
import com.google.android.gms.fido.fido2.api.common.Attachment
import com.google.android.gms.fido.fido2.api.common.AuthenticatorSelectionCriteria
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity
import kotlinx.serialization.Serializable

/**
 * Decodes unpadded base64url text with no line breaks, the form the server's binary fields use.
 * For example, "AQID" gives the bytes 1, 2, 3. Text that is not valid base64 makes Base64.decode
 * throw IllegalArgumentException.
 */
private fun decode(value: String): ByteArray = Base64.decode(value, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

/**
 * The type defaults to "public-key" when the JSON leaves it out. The id is base64url text that
 * decode turns into the credential's raw bytes.
 */
@Serializable
data class CredentialDescriptor(val type: String = "public-key", val id: String)

@Serializable
data class RpEntity(val id: String, val name: String)

@Serializable
data class UserEntity(val id: String, val name: String, val displayName: String)

/** The passport server's assertion options; [options] builds the FIDO API's request (throws if malformed). */
@Serializable
data class AssertionOptionsResponse(
    val status: String,
    val challenge: String? = null,
    val rpId: String? = null,
    val timeout: Double? = null,
    val allowCredentials: List<CredentialDescriptor> = emptyList()
) {
    // True when the server listed at least one allowed credential.
    val hasKeyId: Boolean get() = allowCredentials.isNotEmpty()

    // Built anew on each read. A null challenge or rpId throws NullPointerException, and a bad
    // base64 value throws from decode. The timeout is set only when the server sent one; otherwise
    // the builder's own default holds.
    val options: PublicKeyCredentialRequestOptions
        get() = PublicKeyCredentialRequestOptions.Builder()
            .setChallenge(decode(challenge!!))
            .setRpId(rpId!!)
            .setAllowList(allowCredentials.map { PublicKeyCredentialDescriptor(it.type, decode(it.id), null) })
            .apply { timeout?.let { setTimeoutSeconds(it) } }
            .build()
}

@Serializable
data class AssertionResultResponse(val status: String, val url: String? = null)

/** The passport server's attestation options; [options] builds the FIDO API's request (throws if malformed). */
@Serializable
data class AttestationOptionsResponse(
    val status: String,
    val challenge: String? = null,
    val rp: RpEntity? = null,
    val user: UserEntity? = null,
    val pubKeyCredParams: List<PubKeyCredParam> = emptyList(),
    val timeout: Double? = null,
    val excludeCredentials: List<CredentialDescriptor> = emptyList()
) {
    /**
     * Asks only for a platform authenticator and excludes the credentials the server lists in
     * excludeCredentials. The user entity's icon argument is an empty string. A null rp or user
     * throws NullPointerException through the !! operators.
     */
    val options: PublicKeyCredentialCreationOptions
        get() = PublicKeyCredentialCreationOptions.Builder()
            .setRp(PublicKeyCredentialRpEntity(rp!!.id, rp.name, null))
            .setUser(PublicKeyCredentialUserEntity(decode(user!!.id), user.name, "", user.displayName))
            .setChallenge(decode(challenge!!))
            .setParameters(pubKeyCredParams.map { PublicKeyCredentialParameters(it.type, it.alg) })
            .setExcludeList(excludeCredentials.map { PublicKeyCredentialDescriptor(it.type, decode(it.id), null) })
            .setAuthenticatorSelection(AuthenticatorSelectionCriteria.Builder().setAttachment(Attachment.PLATFORM).build())
            .apply { timeout?.let { setTimeoutSeconds(it) } }
            .build()
}

@Serializable
data class AttestationResultResponse(val status: String, val url: String? = null)
