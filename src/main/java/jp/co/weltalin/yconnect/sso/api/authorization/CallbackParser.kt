package jp.co.weltalin.yconnect.sso.api.authorization

import android.net.Uri
import jp.co.weltalin.yconnect.sso.YJLoginException

/**
 * Reads the redirect that ends an authorization: it must go to the app's URI scheme and carry
 * the request's state; an error parameter fails the login.
 */
object CallbackParser {
    @JvmStatic
    @Throws(YJLoginException::class)
    fun parseCallbackUri(uri: Uri, scheme: String, state: String): AuthorizationResult {
        if (scheme.isEmpty() || !uri.toString().startsWith(scheme)) {
            throw YJLoginException("invalid_redirect", "callback does not go to the app's scheme")
        }
        // Parameters may come in the query or in the fragment.
        val params = Uri.parse("x://callback/?" + listOfNotNull(uri.encodedQuery, uri.encodedFragment).joinToString("&"))
        params.getQueryParameter("error")?.let {
            throw YJLoginException(it, params.getQueryParameter("error_description") ?: it)
        }
        if (params.getQueryParameter("state") != state) {
            throw YJLoginException("invalid_state", "state does not match the request")
        }
        val code = params.getQueryParameter("code")
            ?: throw YJLoginException("invalid_response", "callback has no code")
        return AuthorizationResult(code, params.getQueryParameter("id_token").orEmpty(), params.getQueryParameter("service_url"))
    }
}
