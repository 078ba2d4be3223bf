package jp.co.weltalin.yconnect.core.oidc.idtoken

import android.util.Base64
import org.json.JSONObject

/**
 * Reads the claims of an ID token (a JWT: header.payload.signature, base64url). The signature is
 * the server's business; the SDK reads only the payload.
 */
class IdTokenParser {
    fun parse(idToken: String?): JSONObject {
        val parts = idToken?.split('.') ?: throw IdTokenException("invalid_id_token", "ID token is null")
        if (parts.size < 2) throw IdTokenException("invalid_id_token", "ID token is not a JWT")
        return try {
            JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        } catch (e: Exception) {
            throw IdTokenException("invalid_id_token", "ID token payload is unreadable")
        }
    }

    /** The exp claim in seconds. */
    fun getExpiration(idToken: String?): Long = parse(idToken).optLong("exp")

    /** The sub claim: the account's user id. */
    fun getSubject(idToken: String?): String = parse(idToken).optString("sub")
}
